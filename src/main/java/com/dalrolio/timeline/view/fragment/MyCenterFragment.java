/*
 * Builds the signed-in user's personal center screen. onCreateView inflates the layout, finds its
 * views, sets localized labels, and points each tappable area either at another activity or at
 * finishing the host. The profile fields are filled only when refresh is called: it draws the
 * UserManager user at once, then asks FirebaseManager for that user by uid and redraws with the
 * reply. Because initdata writes into views found in onCreateView, refresh has to run after the
 * view exists and while the fragment is attached.
 */
package com.dalrolio.timeline.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.view.ChatChannelListActivity;
import com.dalrolio.timeline.view.FansListActivity;
import com.dalrolio.timeline.view.IDataChange;
import com.dalrolio.timeline.view.MyCommentListActivity;
import com.dalrolio.timeline.view.MyReplyCommentListActivity;
import com.dalrolio.timeline.view.MyTimelineActivity;
import com.dalrolio.timeline.view.PersonCenterReviewActivity;

public class MyCenterFragment extends BaseFragment {
    public static final String EXTRA_POST_KEY = "post_key";
    ImageView back;
    ImageView close;
    ImageView head_pic;
    ImageView center_bg;
    private LinearLayout wholikeme;
    private LinearLayout whoseeme;
    private LinearLayout mydynamic;
    private LinearLayout myComment;
    /**
     * Filled by initdata on each refresh, except commentTextView, which only gets its label once
     * in onCreateView.
     */
    private TextView tv_nikename, tv_mycount_id, tv_followme, tv_fans, tv_gift, tv_sign,commentTextView;
    /**
     * Unread-count badges that initdata hides when the count is zero and otherwise shows with the
     * number.
     */
    private TextView commentNumView,chatNumView;
    private ImageView edit_textview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the activity as context and no parent view.
        View view = View.inflate(getActivity(), R.layout.mycenter_main, null);
        head_pic = (ImageView) view.findViewById(R.id.head_pic);
        back = (ImageView) view.findViewById(R.id.back);
        close = (ImageView) view.findViewById(R.id.close);
        center_bg = (ImageView) view.findViewById(R.id.center_bg);
        commentTextView = (TextView)view.findViewById(R.id.comment_tv);
        edit_textview = (ImageView) view.findViewById(R.id.edit_textview);
        whoseeme = (LinearLayout) view.findViewById(R.id.whoseeme);
        wholikeme = (LinearLayout) view.findViewById(R.id.wholikeme);
        mydynamic = (LinearLayout) view.findViewById(R.id.mydynamic);
        myComment = (LinearLayout) view.findViewById(R.id.mycomment);
        mydynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MyTimelineActivity.showActivity(getActivity());
            }
        });
        tv_nikename = (TextView) view.findViewById(R.id.nikename);
        tv_mycount_id = (TextView) view.findViewById(R.id.mycount_id);
        tv_followme = (TextView) view.findViewById(R.id.followme);
        tv_fans = (TextView) view.findViewById(R.id.fans);
        tv_gift = (TextView) view.findViewById(R.id.gift);
        tv_sign = (TextView) view.findViewById(R.id.sign);
        // The back and close buttons do the same thing: both finish the host activity.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // tv_fans, whoseeme, wholikeme and tv_followme all open FansListActivity, with the numbers
        // 3, 2, 4 and 1 respectively. That number is the only difference between the four
        // handlers.
        tv_fans.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                FansListActivity.showActivity(getActivity(), 3);
            }
        });
        // head_pic and edit_textview both start PersonCenterReviewActivity with no extras.
        head_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonCenterReviewActivity.class);
                startActivity(intent);
            }
        });
        whoseeme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FansListActivity.showActivity(getActivity(), 2);
            }
        });
        wholikeme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FansListActivity.showActivity(getActivity(), 4);
            }
        });
        // myComment opens MyReplyCommentListActivity, while comment_layout further down opens
        // MyCommentListActivity.
        myComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyReplyCommentListActivity.showActivity(getActivity());
            }
        });
        tv_followme.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FansListActivity.showActivity(getActivity(), 1);
            }
        });
        edit_textview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PersonCenterReviewActivity.class);
                startActivity(intent);

            }
        });
        commentNumView = (TextView)view.findViewById(R.id.comment_num_tv);
        chatNumView = (TextView)view.findViewById(R.id.chat_num_tv);

        // Kept local, since this view only needs its label set and is not touched again.
        TextView chatTextView = (TextView)view.findViewById(R.id.chat_tv);
        chatTextView.setText(LanguageManager.getLangByKey("164322"));

        commentTextView.setText(LanguageManager.getLangByKey("160252"));

        TextView mytimelineTextView = (TextView)view.findViewById(R.id.mytimeline_tv);
        mytimelineTextView.setText(LanguageManager.getLangByKey("112111"));
        TextView myvisitTextView = (TextView)view.findViewById(R.id.myvisit_tv);
        myvisitTextView.setText(LanguageManager.getLangByKey("112113"));

        TextView mylikeTextView = (TextView)view.findViewById(R.id.mylike_tv);
        mylikeTextView.setText(LanguageManager.getLangByKey("112116"));

        TextView myReplyTextView = (TextView)view.findViewById(R.id.myreply_tv);
        myReplyTextView.setText(LanguageManager.getLangByKey("112112"));

        // Held as a plain View because only its click handler is used.
        View commentView = view.findViewById(R.id.comment_layout);
        commentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyCommentListActivity.showActivity(getActivity());
            }
        });
        View chatView = view.findViewById(R.id.chat_layout);
        chatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatChannelListActivity.showActivity(getActivity());
            }
        });
        return view;
    }

    /**
     * Public entry for reloading the profile. If UserManager has no user, it changes nothing on
     * screen.
     */
    public void refresh(){
        getData();
    }

    private void getData() {
        if (UserManager.getInstance().user != null) {
            // Draws the cached user first so the screen shows data while the request runs. The
            // reply then overwrites it.
            initdata(UserManager.getInstance().user);
            // getActivity() is dereferenced here, so a call while the fragment is detached would
            // fail before any request is made.
            FirebaseManager.getInstance(getActivity().getApplicationContext()).getUser(UserManager.getInstance().user.getUid(), new IDataChange<User>() {


                @Override
                public void OnSuccess(User data) {
                    // Redraws with the fetched user. A null result falls through initdata's null
                    // check and leaves the cached values shown.
                    initdata(data);
                }

                // On failure, the values drawn from the cached user stay.
                @Override
                public void OnFailed() {
                }
            });
        }
    }

    /**
     * Both the cached and the fetched user pass through here, so each call overwrites every field
     * and badge it handles. Null input leaves all views as they were.
     */
    private void initdata(User data) {
        if (data != null) {
            ImagerManager.getInstance().load(getActivity(),0, CommonUtils.getHeadPic(data), head_pic, R.drawable.default_headphoto);
            // The file name is built from the uid and the background version. For example, uid
            // "abc" with version 2 gives "abc_2.jpg", so a new version produces a new name.
            ImagerManager.getInstance().load(getActivity(),1, data.getUid()+"_"+data.getBackgroundPicVer()+".jpg", center_bg, R.drawable.default_bg);

            tv_nikename.setText(data.getNickName());
            // The label is followed directly by "id:" and the account id, with no space in
            // between.
            tv_mycount_id.setText(LanguageManager.getLangByKey("105253") + "id:" + data.getAccountId());
            // The label, a space, then the count. For example, label L with count 5 gives "L 5".
            // The fans line below follows the same pattern.
            tv_followme.setText(LanguageManager.getLangByKey("112104") + " " + String.valueOf(data.getFollowCount()));
            tv_fans.setText(LanguageManager.getLangByKey("112106") + " " + String.valueOf(data.getFansCount()));
            tv_sign.setText(data.getMotto());

            // GONE removes the badge from layout entirely. Any nonzero count, including a negative
            // one, shows it.
            if (data.getUnreadBeCommentCount() == 0) {
                commentNumView.setVisibility(View.GONE);
            } else {
                commentNumView.setVisibility(View.VISIBLE);
                commentNumView.setText(String.valueOf(data.getUnreadBeCommentCount()));
            }
            // Same rule as the comment badge, applied to the unread chat count.
            if (data.getUnreadChatMsgCount() == 0) {
                chatNumView.setVisibility(View.GONE);
            } else {
                chatNumView.setVisibility(View.VISIBLE);
                chatNumView.setText(String.valueOf(data.getUnreadChatMsgCount()));
            }
        }
    }
}
