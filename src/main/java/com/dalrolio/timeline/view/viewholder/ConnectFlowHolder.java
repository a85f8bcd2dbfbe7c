/*
 * Binds one User to a list row showing nickname, age text, nation and a round head photo, and lets
 * the signed-in user follow that user from the row. update keeps the user in mUser and installs a
 * fresh click listener. A click builds a FansItem pointing from the signed-in user's uid to
 * mUser's uid and sends it through HttpController.follow. The button background changes only in
 * onSuccess, so a failed request leaves the row as it was.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;

public class ConnectFlowHolder extends RecyclerView.ViewHolder {

    /**
     * item view 的data
     */
    private User mUser;
    /**
     * Context passed in by the creator, used only to load the head photo.
     */
    protected Context mcontext;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private TextView ageTextView;
    private Button followButton;
    private TextView nation;

    public ConnectFlowHolder(Context context,View view) {
        super(view);
        mcontext = context;
        headphotoImageView = (ImageView) view.findViewById(R.id.headphoto);
        nicknameTextView = (TextView) view.findViewById(R.id.nickname);
        ageTextView = (TextView) view.findViewById(R.id.age_tv);
        followButton = (Button) view.findViewById(R.id.follow_btn);
        nation = (TextView) view.findViewById(R.id.nation);
    }

    /**
     * A null user returns at once, so the row keeps whatever the previous bind put there.
     */
    public void update(User user) {
        if (user == null) {
            return;
        }
        mUser = user;
        nicknameTextView.setText(user.getNickName());
        ageTextView.setText(mUser.getAgeStr());
        nation.setText(mUser.getNation());
        ImagerManager.getInstance().loadRound(mcontext,CommonUtils.getHeadPic(mUser),headphotoImageView,R.drawable.default_headphoto);
        // Replaces the listener on every bind; the button changes only after the server agrees.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 调用接口上传
                 */
                FansItem fansItem = new FansItem();
                // Reads the signed-in user at click time, so UserManager must hold a non-null user
                // by then.
                fansItem.setFromUid(UserManager.getInstance().user.getUid());
                // mUser is read when the button is clicked, not when the listener was made, so the
                // request targets the user bound most recently.
                fansItem.setTargetUid(mUser.getUid());
                HttpController.getInstance().follow(fansItem, new TimelineCallback() {
                    @Override
                    public void onSuccess(String str) {
                        followButton.setBackgroundResource(R.drawable.followed_btn);
                    }

                    @Override
                    public void onFailed(int errType, String errMsg) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }
        });
    }


}
