/*
 * Binds a User to a fans or follow row and keeps its follow button in one of three looks: plain,
 * followed or mutual. updateforUser resets both flags and the background, then asks
 * FirebaseManager two async questions: whether the signed-in user follows this user, and whether
 * this user is a fan. Each callback, and each follow or unfollow result, compares the user it was
 * started for with mUser before it writes a flag or a background. The click handler reads isFollow
 * to choose between HttpController.unFollow and follow, and a failed request shows a toast with
 * its error type.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.UserFans;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.view.IDataChange;

public class FansViewHolder extends RecyclerView.ViewHolder {
    private int type;
    /**
     * item view 的data
     */
    private UserFans muserfans;
    private User mUser;
    /**
     * True once the follow check or a successful follow says the signed-in user follows this row's
     * user.
     */
    private boolean isFollow;
    /**
     * True once the fan check says this row's user follows the signed-in user.
     */
    private boolean isFans;
    protected Context mcontext;
    private ImageView headphotoImageView;
    private TextView nicknameTextView;
    private TextView ageTextView;
    private Button followButton;
    private TextView nation;

    public FansViewHolder(Context context,View view,int type) {
        super(view);
        mcontext = context;
        headphotoImageView = (ImageView) view.findViewById(R.id.headphoto);
        nicknameTextView = (TextView) view.findViewById(R.id.nickname);
        ageTextView = (TextView) view.findViewById(R.id.age_tv);
        followButton = (Button) view.findViewById(R.id.follow_btn);
        nation = (TextView) view.findViewById(R.id.nation);
        this.type = type;
    }

    /**
     * mUser is set before the null check in updateforUser, so passing null clears mUser and makes
     * any pending callbacks for the earlier user drop their results.
     */
    public void update(User user) {
        mUser = user;
        updateforUser(mUser);
    }

    public void updateforUser(User user) {
        if (user == null) {
            return;
        }
        // The follow and fan checks are two separate async calls; their results land in isFollow
        // and isFans, which the click handler reads later. Both start unset for this user, so a
        // failed call leaves its flag false and the button plain, and answers about a user the
        // row no longer shows are dropped.
        isFollow = false;
        isFans = false;
        followButton.setBackgroundResource(R.drawable.follow_btn);
        // Each call captures user, so every nested callback can tell whether the row still shows
        // that user.
        FirebaseManager.getInstance(itemView.getContext()).isMyFollow(user.getUid(), new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean following) {
                // The check uses object identity, so rebinding a different User object with the
                // same uid also discards this answer.
                if (user != mUser) {
                    return;
                }
                isFollow = following;
                // Follow result mapping: following and already known as a fan gives the mutual
                // look, following alone gives followed, and not following gives plain even if the
                // user is a fan.
                if (following && isFans) {
                    followButton.setBackgroundResource(R.drawable.follow_eachother);
                } else if (following) {
                    followButton.setBackgroundResource(R.drawable.followed_btn);
                } else {
                    followButton.setBackgroundResource(R.drawable.follow_btn);
                }
            }

            @Override
            public void OnFailed() {

            }
        });

        FirebaseManager.getInstance(itemView.getContext()).isMyFans(user.getUid(), new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean isfans) {
                if (user != mUser) {
                    return;
                }
                isFans = isfans;
                // Reads isFollow as left by the other callback; if the follow result has not
                // arrived yet, that callback sets the mutual background when it does.
                if (isFans) {
                    if (isFollow) {
                        followButton.setBackgroundResource(R.drawable.follow_eachother);
                    }
                }
            }
            @Override
            public void OnFailed() {
            }
        });

        // The listener is replaced on each bind and reads mUser and isFollow at click time.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansItem fansItem = new FansItem();
                fansItem.setFromUid(UserManager.getInstance().user.getUid());
                fansItem.setTargetUid(mUser.getUid());
                // isFollow is false both when the user is not followed and when the follow check
                // has not answered or failed, so in those cases a click sends follow.
                if(isFollow){
                    HttpController.getInstance().unFollow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String body) {
                            if (user != mUser) {
                                return;
                            }
                            // After unfollowing, the background goes plain whatever isFans says.
                            isFollow = false;
                            followButton.setBackgroundResource(R.drawable.follow_btn);
                        }
                        @Override
                        public void onFailed(int errType, String errMsg) {
                            // The toast shows errType as the callback gives it; the button and
                            // flags stay unchanged.
                            Toast.makeText(itemView.getContext(), "Saving failed (" + errType + ")", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }else{
                    HttpController.getInstance().follow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String str) {
                            if (user != mUser) {
                                return;
                            }
                            isFollow = true;
                            // After a follow succeeds, a known fan turns the button mutual;
                            // otherwise it shows followed.
                            if(isFans) {
                                followButton.setBackgroundResource(R.drawable.follow_eachother);
                            }else{
                                followButton.setBackgroundResource(R.drawable.followed_btn);
                            }
                        }

                        @Override
                        public void onFailed(int errType, String errMsg) {
                            Toast.makeText(itemView.getContext(), "Saving failed (" + errType + ")", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        });

        nicknameTextView.setText(user.getNickName());
        // Only the female and male values set the age badge; any other gender leaves the badge a
        // reused row already had.
        if(mUser.getGender()==User.GENDER_FEMALE){
            ageTextView.setBackgroundResource(R.drawable.lady_background);
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady,0,0,0);
        }else if(mUser.getGender()==User.GENDER_MALE){
            ageTextView.setBackgroundResource(R.drawable.man_background);
            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man,0,0,0);
        }
        nation.setText(mUser.getNation());
        ageTextView.setText(mUser.getAgeStr());
        // default_headphoto is shown while the image loads.
        ImagerManager.getInstance().loadRound(mcontext, CommonUtils.getHeadPic(mUser),headphotoImageView,R.drawable.default_headphoto);
    }

}
