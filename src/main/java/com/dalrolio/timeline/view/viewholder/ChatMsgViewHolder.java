/*
 * Binds one chat message row: the formatted send time, the text and an avatar. A sent message
 * shows the signed-in user's head picture from UserManager. A received message shows the picture
 * of oppositeUser, which the caller passes on every bind. Binding does no asynchronous work, so
 * the row needs no staleness check.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;

public class ChatMsgViewHolder extends RecyclerView.ViewHolder {
    protected Context mcontext;
    private ImageView headphotoImageView;
    private TextView timeTextView;
    private TextView contentTextView;

    public ChatMsgViewHolder(Context context, View itemView) {
        super(itemView);
        mcontext = context;
        headphotoImageView=(ImageView)itemView.findViewById(R.id.headphoto_img);
        contentTextView=(TextView)itemView.findViewById(R.id.content_tv);
        timeTextView=(TextView)itemView.findViewById(R.id.time_tv);
    }
    /**
     * A null message leaves the row showing whatever it held before. No listeners are set here.
     */
    public void update(MsgInfo msgInfo, User oppositeUser)
    {
        if(msgInfo!=null) {
            timeTextView.setText(TimeUtil.getTimeFormatChat(msgInfo.getSendLocalTime()));
            contentTextView.setText(msgInfo.getText());
            if(msgInfo.isSend()){
                ImagerManager.getInstance().load(itemView.getContext(),0, CommonUtils.getHeadPic(UserManager.getInstance().user),headphotoImageView,R.drawable.default_headphoto);

            } else {
                ImagerManager.getInstance().load(itemView.getContext(),0, CommonUtils.getHeadPic(oppositeUser),headphotoImageView,R.drawable.default_headphoto);

            }
        }
    }
}
