/*
 * Shows another user's profile, chosen by the "uid" intent extra, and lets the viewer follow, like
 * or message them. onCreate records a visit, starts separate Firebase queries for follow, fan and
 * like state plus the profile itself, and each answer updates the screen when it arrives, in any
 * order. The follow and like state is kept in the isFollow, isFans and canLike fields, which both
 * the query callbacks and the click handlers read and change. The like and follow buttons only get
 * their click handlers in initdata, which runs after the profile has loaded.
 */
package com.dalrolio.timeline.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.FansItem;
import com.dalrolio.timeline.model.LikeItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.model.VisitItem;
import com.dalrolio.timeline.utils.CommonUtils;

public class PersonOtherDetailActivity extends Activity {
    private TextView tv_nickname, tv_accountid, tv_motto, tv_age, tv_nation, tv_city, tv_server, tv_status, tv_like;
    private ImageView head_pic, center_bg;
    private TextView connects, fans, giftTv;
    private ImageView like, close;
    private Button chatMessageBtn;
    /**
     * Set from the Firebase result just before initdata runs; the follow and unfollow handlers
     * read its uid.
     */
    private User mUser;
    /**
     * The profile's uid from the intent; the visit, the state queries, the like calls and the chat
     * screen all use it.
     */
    String uid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_other_detail);
        // Without a "uid" extra the whole if-block is skipped, so the layout is shown with nothing
        // filled in and no listeners set.
        uid = getIntent().getStringExtra("uid");
        if (uid != null) {
            // initView must run before the async queries below, because their callbacks write to
            // followBtn and like.
            initView();
            // Records that the current user viewed this profile; every callback is empty, so a
            // failed visit call has no visible effect.
            final VisitItem visitItem = new VisitItem();
            visitItem.setFromUid(UserManager.getInstance().user.getUid());
            visitItem.setTargetUid(uid);
            HttpController.getInstance().visit(visitItem, new TimelineCallback() {
                @Override
                public void onSuccess(String bodyJson) {

                }

                @Override
                public void onFailed(int code, String message) {

                }

                @Override
                public void onFinish() {

                }
            });
            ((TextView) findViewById(R.id.person_detail)).setText(LanguageManager.getLangByKey("112147"));
            ((TextView) findViewById(R.id.age_tips)).setText(LanguageManager.getLangByKey("112125"));
            ((TextView) findViewById(R.id.nation_tips)).setText(LanguageManager.getLangByKey("112126"));
            ((TextView) findViewById(R.id.city_tips)).setText(LanguageManager.getLangByKey("140353"));
            ((TextView) findViewById(R.id.server_tips)).setText(LanguageManager.getLangByKey("112127"));
            ((TextView) findViewById(R.id.emotion_tips)).setText(LanguageManager.getLangByKey("112128"));
            ((TextView) findViewById(R.id.hobby_tips)).setText(LanguageManager.getLangByKey("112129"));
            // Both state queries run at the same time as the profile fetch, so the button state
            // may be set before or after initdata runs.
            queryFollowState();
            queryLikeState();
            // initdata runs only on success; if the fetch fails, the like and follow buttons never
            // get click handlers and only the static labels are shown.
            FirebaseManager.getInstance(getApplicationContext()).getUser(uid, new IDataChange<User>() {
                @Override
                public void OnSuccess(User user) {
                    mUser = user;
                    initdata(user);
                }

                @Override
                public void OnFailed() {
                }
            });
        }
    }

    /**
     * Its text is set only by refreshFollowBtn; it is looked up in initView.
     */
    Button followBtn;

    /**
     * Binds views and the listeners that do not need the profile: close finishes the activity, and
     * chat opens the chat screen for uid.
     */
    private void initView() {
        followBtn = (Button) findViewById(R.id.followother_btn);
        tv_nickname = (TextView) findViewById(R.id.nickname_tv);
        tv_accountid = (TextView) findViewById(R.id.mycount_id);
        tv_motto = (TextView) findViewById(R.id.sign);
        center_bg = (ImageView) findViewById(R.id.center_bg);
        head_pic = (ImageView) findViewById(R.id.head_pic);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_nation = (TextView) findViewById(R.id.tv_nation);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_server = (TextView) findViewById(R.id.tv_server);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_like = (TextView) findViewById(R.id.tv_like);
        connects = (TextView) findViewById(R.id.followme);
        fans = (TextView) findViewById(R.id.fans);
        giftTv = (TextView) findViewById(R.id.gift);
        like = (ImageView) findViewById(R.id.like);
        close = (ImageView) findViewById(R.id.close);
        close.setImageResource(R.drawable.close);
        // 关闭按钮的点击事件
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        chatMessageBtn = (Button) findViewById(R.id.chat_message);
        chatMessageBtn.setText(LanguageManager.getLangByKey("112158"));
        chatMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the uid from the intent, so chat works even before the profile has
                // loaded.
                ChatActivity.showActivity(PersonOtherDetailActivity.this, uid);
            }
        });
    }


    /**
     * Both start false and are filled by separate async queries; isFollow is also changed by the
     * follow button.
     */
    private boolean isFans;
    private boolean isFollow;

    /**
     * The follow and fan queries answer on their own, and each answer calls refreshFollowBtn, so
     * the label is redrawn with whatever is known so far while the other flag still has its
     * default.
     */
    private void queryFollowState() {
        FirebaseManager.getInstance(getApplicationContext()).isMyFollow(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                isFollow = result;
                refreshFollowBtn();
            }

            // A failed query leaves its flag at false, so the button falls back to the
            // not-following label.
            @Override
            public void OnFailed() {
            }
        });
        FirebaseManager.getInstance(getApplicationContext()).isMyFans(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                isFans = result;
                refreshFollowBtn();
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    /**
     * Picks the label from the two flags: both true gives key "112157", only isFollow gives
     * "112105", and otherwise "112104", e.g. isFans true with isFollow false still gets "112104".
     */
    private void refreshFollowBtn() {
        if (isFans && isFollow) {
            followBtn.setText(LanguageManager.getLangByKey("112157"));
        } else if (isFollow) {
            followBtn.setText(LanguageManager.getLangByKey("112105"));
        } else {
            followBtn.setText(LanguageManager.getLangByKey("112104"));
        }
    }

    /**
     * True means the next tap sends a like, and false means it cancels one; it starts true until
     * the query shows an existing like.
     */
    private boolean canLike = true;

    /**
     * Only a true result changes anything: it marks the profile as already liked and shows the
     * liked icon. A false result or a failure keeps the default unliked state.
     */
    private void queryLikeState() {
        FirebaseManager.getInstance(getApplicationContext()).isMyLike(uid, new IDataChange<Boolean>() {
            @Override
            public void OnSuccess(Boolean result) {
                if (result) {
                    canLike = false;
                    like.setImageResource(R.drawable.likeme);
                }
            }

            @Override
            public void OnFailed() {

            }
        });
    }

    /**
     * Called only after the profile loads; it attaches the like and follow handlers and fills the
     * profile fields, images and counts.
     */
    private void initdata(User user) {
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap toggles by the current canLike, but canLike and the icon change only in
                // the success callback, so a failed request leaves both unchanged.
                if (canLike) {
                    LikeItem likeItem = new LikeItem();
                    likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                    likeItem.setTargetUid(uid);
                    HttpController.getInstance().addLike(likeItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            canLike = false;
                            like.setImageResource(R.drawable.likeme);

                        }

                        @Override
                        public void onFailed(int code, String message) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    LikeItem likeItem = new LikeItem();
                    likeItem.setCreateUid(UserManager.getInstance().user.getUid());
                    // The cancel request is sent only for a non-empty uid; for an empty uid the
                    // tap does nothing.
                    if (!uid.equals("")) {
                        likeItem.setTargetUid(uid);
                        HttpController.getInstance().cancelLike(likeItem, new TimelineCallback() {
                            @Override
                            public void onSuccess(String bodyJson) {
                                canLike = true;
                                like.setImageResource(R.drawable.unlike);
                            }

                            @Override
                            public void onFailed(int code, String message) {

                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                    }
                }
            }
        });
        //静态获取部分基本信息
        tv_age.setText(user.getAgeStr());
        tv_nation.setText(user.getNation());
        tv_city.setText(user.getRegion());
        tv_server.setText(user.getServerId());
        tv_nickname.setText(user.getNickName());
        tv_accountid.setText(user.getUid());
        tv_motto.setText(user.getMotto());

        // The handler reads isFollow when tapped, so it follows or unfollows according to the
        // latest state from the query or an earlier tap.
        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFollow) {
                    FansItem fansItem = new FansItem();
                    fansItem.setFromUid(UserManager.getInstance().user.getUid());
                    // The target uid comes from mUser, which is the loaded profile for the same
                    // uid as the intent extra.
                    fansItem.setTargetUid(mUser.getUid());
                    HttpController.getInstance().follow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            // On success only isFollow changes; isFans stays as queried, so
                            // refreshFollowBtn can at once show the label for both flags true.
                            isFollow = true;
                            refreshFollowBtn();
                        }

                        @Override
                        public void onFailed(int code, String message) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } else {
                    FansItem fansItem = new FansItem();
                    fansItem.setFromUid(UserManager.getInstance().user.getUid());
                    fansItem.setTargetUid(mUser.getUid());
                    HttpController.getInstance().unFollow(fansItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            isFollow = false;
                            refreshFollowBtn();
                        }

                        @Override
                        public void onFailed(int code, String message) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            }
        });
        //加载头像
        ImagerManager.getInstance().load(this, 0, CommonUtils.getHeadPic(user), head_pic, R.drawable.default_headphoto);

        //加载背景图
        if (user != null && user.getBackgroundPicVer() != 0) {
            // A non-zero background version is used in the file name, e.g. uid "abc" and version 3
            // load "abc_3.jpg".
            ImagerManager.getInstance().load(this, 1, user.getUid() + "_" + user.getBackgroundPicVer() + ".jpg", center_bg, R.drawable.default_bg);
        } else {
            // For version 0 the name uses 1 instead, so "abc" loads "abc_1.jpg".
            ImagerManager.getInstance().load(this, 1, user.getUid() + "_1.jpg", center_bg, R.drawable.default_bg);
        }

        tv_motto.setText(user.getMotto());
        tv_nickname.setText(user.getNickName());
        // This replaces the plain uid written into the same view above with the localized prefix,
        // "id:" and the account id.
        tv_accountid.setText(LanguageManager.getLangByKey("105253") + "id:" + user.getAccountId());

        // The counts use the same "label number  |  " format as the own-profile screen, and the
        // last one has no separator.
        connects.setText(LanguageManager.getLangByKey("112104") + " " + String.valueOf(user.getFollowCount()) + "  |  ");//关注

        fans.setText(LanguageManager.getLangByKey("112106") + " " + String.valueOf(user.getFansCount()) + "  |  ");//粉丝

        // giftTv shows the count of likes received under the same key that the own-profile screen
        // uses for its likes count.
        giftTv.setText(LanguageManager.getLangByKey("112107") + " " + String.valueOf(user.getBeLikeCount()));//赞
    }
}
