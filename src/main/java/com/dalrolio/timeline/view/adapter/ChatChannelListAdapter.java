/*
 * Binds each ChannelInfo in datas to a ChatChannelViewHolder built from item_chat_channel, and
 * wires row taps through the base class.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.view.viewholder.ChatChannelViewHolder;

/**
 * Chat channels, one row each: the other user, the last message, its time and the unread count.
 */
public class ChatChannelListAdapter extends BaseRecycleViewAdapter<ChannelInfo, ChatChannelViewHolder> {
    /**
     * Passed to each view holder; inflation uses the parent's context instead.
     */
    private Context context;

    public ChatChannelListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ChatChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_channel, parent, false);
        return new ChatChannelViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(ChatChannelViewHolder viewHolder, final int position) {
        // Listeners are reset on every bind, so a recycled row reports its current position, not
        // the one it was created for.
        viewHolder.update(datas.get(position));
        reportRowTaps(viewHolder.itemView, position);
    }
}
