/*
 * Shows the signed-in user's own profile in read-only form, with a button that opens the edit
 * screen. onCreate fills the screen at once from the user cached in UserManager, then asks
 * FirebaseManager for a fresh copy of the same uid and, if that succeeds, fills the screen again
 * with it. All view lookup, text, image loading and click wiring happen together in initdata, so
 * each of the two passes rebuilds the whole screen. If the fetch fails, the cached data stays on
 * screen.
 */
package com.dalrolio.timeline.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;

public class PersonCenterReviewActivity extends Activity {
    private ImageView back, close;
    private ImageView head_pic, center_bg;
    private TextView tv_nickname, tv_accountid, tv_motto, tv_age, tv_nation, tv_city, tv_server, tv_status, tv_like;
    private TextView connects, fans, likes;
    private User user;

    /**
     * The screen is filled twice: once from the cached user so it is never blank, and once more
     * when the Firebase result arrives.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_person_edit);
        initdata(UserManager.getInstance().user);
        // The fetch uses the cached user's uid, so it only refreshes the current user and can
        // never load someone else's profile.
        FirebaseManager.getInstance(this).getUser(UserManager.getInstance().user.getUid(), new IDataChange<User>() {
            @Override
            public void OnSuccess(User obj) {
                initdata(obj);
            }

            // On failure nothing changes, so the values drawn from the cached user stay visible.
            @Override
            public void OnFailed() {

            }
        });

    }

    /**
     * Looks up every view, sets the localized labels and the user's values, attaches the click
     * listeners and starts the image loads. Running it a second time sets each listener and text
     * again, so the last call decides what is shown.
     */
    private void initdata(User user) {
        Button personEditBtn = (Button) findViewById(R.id.person_edit);
        // Label texts come from LanguageManager by key, so they follow the app language and not
        // layout strings.
        personEditBtn.setText(LanguageManager.getLangByKey("112108"));
        ((TextView) findViewById(R.id.person_detail)).setText(LanguageManager.getLangByKey("112147"));
        ((TextView) findViewById(R.id.age_tips)).setText(LanguageManager.getLangByKey("112125"));
        ((TextView) findViewById(R.id.nation_tips)).setText(LanguageManager.getLangByKey("112126"));
        ((TextView) findViewById(R.id.city_tips)).setText(LanguageManager.getLangByKey("140353"));
        ((TextView) findViewById(R.id.server_tips)).setText(LanguageManager.getLangByKey("112127"));
        ((TextView) findViewById(R.id.emotion_tips)).setText(LanguageManager.getLangByKey("112128"));
        ((TextView) findViewById(R.id.hobby_tips)).setText(LanguageManager.getLangByKey("112129"));
        tv_nickname = (TextView) findViewById(R.id.nikesname);
        tv_accountid = (TextView) findViewById(R.id.mycount_id);
        tv_motto = (TextView) findViewById(R.id.sign);
        center_bg = (ImageView) findViewById(R.id.center_bg);
        head_pic = (ImageView) findViewById(R.id.head_pic);
        back = (ImageView) findViewById(R.id.back);
        close = (ImageView) findViewById(R.id.close);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_nation = (TextView) findViewById(R.id.tv_nation);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_server = (TextView) findViewById(R.id.tv_server);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_like = (TextView) findViewById(R.id.tv_like);
        connects = (TextView) findViewById(R.id.connects);
        fans = (TextView) findViewById(R.id.fansss);
        likes = (TextView) findViewById(R.id.likes);
        // These fields are shown as the User returns them, so any formatting such as the age text
        // comes from User.
        tv_age.setText(user.getAgeStr());
        tv_nation.setText(user.getNation());
        tv_city.setText(user.getRegion());
        tv_server.setText(user.getServerId());
        tv_nickname.setText(user.getNickName());
        tv_accountid.setText(user.getUid());
        tv_motto.setText(user.getMotto());
        tv_status.setText(user.getLifestatus());
        tv_like.setText(user.getHobby());
        // The edit screen is started on top of this one without finishing it, so back from the
        // edit screen returns here.
        personEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonCenterReviewActivity.this, PersonCenterEditActivity.class);
                startActivity(intent);
            }
        });
        // The back and close buttons both just finish the activity and set no result.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The head picture path comes from CommonUtils.getHeadPic, and the default head photo is
        // shown when it is not available.
        ImagerManager.getInstance().load(this, 0, CommonUtils.getHeadPic(user), head_pic, R.drawable.default_headphoto);
        // The background file name joins the uid and the background version, e.g. uid "abc" with
        // version 2 loads "abc_2.jpg", and the default background is the placeholder.
        ImagerManager.getInstance().load(this, 1, user.getUid() + "_" + user.getBackgroundPicVer() + ".jpg", center_bg, R.drawable.default_bg);
        tv_nickname.setText(user.getNickName());
        // This later write replaces the uid set into the same view above, so the view ends up
        // showing the localized prefix, "id:" and the account id.
        tv_accountid.setText(LanguageManager.getLangByKey("105253") + "id:" + user.getAccountId());
        // Each count is its label, a space and the number, with "  |  " after follows and fans so
        // the three counts read as one row, e.g. 12 follows gives "<label> 12  |  "; the like
        // count has no separator because it is last.
        connects.setText(LanguageManager.getLangByKey("112104") + " " + String.valueOf(user.getFollowCount()) + "  |  ");
        fans.setText(LanguageManager.getLangByKey("112106") + " " + String.valueOf(user.getFansCount()) + "  |  ");
        likes.setText(LanguageManager.getLangByKey("112107") + " " + String.valueOf(user.getBeLikeCount()));
    }
}
