/*
 * Shows a chat's messages in a RecyclerView, giving each message a sent or a received row and
 * passing the other party's User to every holder. getItemViewType maps each MsgInfo to a view
 * type, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills the holder and
 * forwards taps and long presses by position to itemListener. The datas list and itemListener come
 * from BaseRecycleViewAdapter.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.viewholder.ChatMsgViewHolder;

public class ChatMsgListAdapter extends BaseRecycleViewAdapter<MsgInfo, ChatMsgViewHolder> {
    private Context context;
    private User oppositeUser;

    /**
     * Returned for any message whose type is not 1. onCreateViewHolder gives it the received
     * layout.
     */
    public static final int VIEW_TYPE_INVALIDE = 0;
    public static final int VIEW_TYPE_SEND = 1;//发送的
    public static final int VIEW_TYPE_RECEIVE = 2;//接收的

    @Override
    public ChatMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_SEND:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_send, parent, false);
                break;
            case VIEW_TYPE_RECEIVE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_receive, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_receive, parent, false);
                break;
        }
        // The parent's context is used only to inflate. The holder gets the context passed to the
        // constructor.
        return new ChatMsgViewHolder(context, view);
    }

    public ChatMsgListAdapter(Context context, User oppositeUser) {
        this.context = context;
        this.oppositeUser = oppositeUser;
    }

    @Override
    public void onBindViewHolder(ChatMsgViewHolder viewHolder, final int position) {
        final MsgInfo msgInfo = datas.get(position);
        // The holder gets whichever opposite user the constructor or setOppositeUser last stored.
        viewHolder.update(msgInfo, oppositeUser);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The index reported is the position this row had when it was last bound.
                    itemListener.onItemClick(position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                // The long press is consumed, so its release is not also taken as a click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is drawn before data is set.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        MsgInfo msgInfo = datas.get(position);
        // For example, a sent message of type 1 gives VIEW_TYPE_SEND and a received one gives
        // VIEW_TYPE_RECEIVE. Any other type gives VIEW_TYPE_INVALIDE in either direction.
        if (msgInfo.isSend()) {
            return msgInfo.getType() == 1 ? VIEW_TYPE_SEND : VIEW_TYPE_INVALIDE;
        } else {
            return msgInfo.getType() == 1 ? VIEW_TYPE_RECEIVE : VIEW_TYPE_INVALIDE;
        }
    }

    /**
     * Replaces the user that later binds pass to their holders.
     */
    public void setOppositeUser(User oppositeUser) {
        this.oppositeUser = oppositeUser;
    }
}
