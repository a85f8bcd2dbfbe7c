/*
 * Binds one chat channel row: the unread badge, the last message, the last update time, and the
 * peer's avatar and nickname. The peer comes from the user cached on the ChannelInfo. When none is
 * cached, a FirebaseManager lookup fetches it and caches it there. mChannelInfo records the
 * channel that is currently bound, so a late lookup answer for a row that has since been rebound
 * does not change its views.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.model.ChannelInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.view.IDataChange;

public class ChatChannelViewHolder extends RecyclerView.ViewHolder {
    protected Context mcontext;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private TextView lastMsgTextView;
    private TextView lastUpdateTextView;
    private TextView chatNumTextView;
    /**
     * Channel most recently bound. The lookup callback compares its channel with this by
     * reference.
     */
    private ChannelInfo mChannelInfo;

    public ChatChannelViewHolder(Context context, View itemView) {
        super(itemView);
        mcontext = context;
        headphotoImageView=(ImageView)itemView.findViewById(R.id.headphoto_img);
        nicknameTextView=(TextView)itemView.findViewById(R.id.nickname_tv);
        lastMsgTextView=(TextView)itemView.findViewById(R.id.lastmsg_tv);
        lastUpdateTextView=(TextView)itemView.findViewById(R.id.lasttime_tv);
        chatNumTextView=(TextView)itemView.findViewById(R.id.chat_num_tv);
    }
    /**
     * A null channel only records null, which makes pending lookups skip their view updates, and
     * leaves the views as they were.
     */
    public void update(final ChannelInfo channelInfo)
    {
        mChannelInfo = channelInfo;
        if(channelInfo!=null) {
            // The badge shows only for a positive count. For example, 3 shows "3", while 0 or a
            // negative count hides it.
            if(channelInfo.getUnreadCount()>0){
                chatNumTextView.setVisibility(View.VISIBLE);
                chatNumTextView.setText(String.valueOf(channelInfo.getUnreadCount()));
            } else {
                chatNumTextView.setVisibility(View.GONE);
            }

            lastMsgTextView.setText(channelInfo.getLastMessage());
            lastUpdateTextView.setText(TimeUtil.getTimeFormatText(channelInfo.getLastUpdateTime()));
            // A cached peer is used directly. Otherwise the row shows no peer until the lookup
            // answers, and the peer is cached on the ChannelInfo, so later binds skip the lookup.
            if(channelInfo.getChannelUser()!=null){
                ImagerManager.getInstance().load(itemView.getContext(),0, CommonUtils.getHeadPic(channelInfo.getChannelUser()),headphotoImageView,R.drawable.default_headphoto);
                nicknameTextView.setText(channelInfo.getChannelUser().getNickName());
            } else {
                // Avatar and nickname are cleared first, so a recycled row does not show the
                // previous channel's peer while the lookup runs.
                ImagerManager.getInstance().load(itemView.getContext(),0, null,headphotoImageView,R.drawable.default_headphoto);
                nicknameTextView.setText("");
                // The channel id is used as the uid for the user lookup.
                FirebaseManager.getInstance(itemView.getContext()).getUser(channelInfo.getChannelId(), new IDataChange<User>() {
                    @Override
                    public void OnSuccess(User obj) {
                        // A null result leaves avatar and nickname unchanged, and so does an
                        // answer for a channel the row no longer shows.
                        if(obj!=null)
                        {
                            // The user is cached before the staleness check, so even an answer the
                            // row discards spares the next bind a lookup.
                            channelInfo.setChannelUser(obj);
                            if (mChannelInfo != channelInfo) {
                                return;
                            }
                            ImagerManager.getInstance().load(itemView.getContext(),0, CommonUtils.getHeadPic(obj),headphotoImageView,R.drawable.default_headphoto);
                            nicknameTextView.setText(obj.getNickName());
                        }
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
            }
        }
    }
}
