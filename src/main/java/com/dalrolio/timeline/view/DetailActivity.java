/*
 * Shows one timeline topic passed in the launch intent: a header with the author, the text and,
 * for topic type 2, photos, then a two-tab pager of comment lists for that topic and an input box
 * that posts new comments through HttpController. The topic must be put in by showActivity under
 * KEY_TOPIC. If it is absent, only the title bar and the overflow menu are wired and nothing else
 * is built. The right title-bar button reveals the menu, whose report entry sends an InformItem
 * and whose share and cancel entries only hide it. The author's profile comes from FirebaseManager
 * asynchronously and is written into header views captured by the listener.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.InformItem;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.utils.TranslateUtils;
import com.dalrolio.timeline.view.adapter.ViewPagerAdapter;
import com.dalrolio.timeline.view.fragment.BaseFragment;
import com.dalrolio.timeline.widget.ActionTextView;
import com.dalrolio.timeline.widget.CommentEditTextView;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends BaseActivity {

    /**
     * Extra key used by both showActivity and onCreate, so the two must stay identical for the
     * topic to arrive.
     */
    private static final String KEY_TOPIC = "KEY_TOPIC";
    public MyTitleBar titleBar;
    private LinearLayout menu;
    private TextView report;
    private TextView share;
    private TextView cancel;
    /**
     * Topic on display, read from the intent in onCreate; stays null when the extra is missing,
     * and then no topic-dependent view is set up.
     */
    private TimelineItem timelineItem;
    private ViewPager viewpager;
    private ViewPagerAdapter mAdapter;
    private TabLayout tabLayout;
    /**
     * Its commentConfig is read at send time to decide whether the new comment is a reply.
     */
    public  CommentEditTextView commentEditTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);
        titleBar = (MyTitleBar) findViewById(R.id.main_title_bar);
        titleBar.setLeftImageResource(R.drawable.back);
        titleBar.setTitle(LanguageManager.getLangByKey("112117"));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button only shows the menu; each menu entry is responsible for hiding it
        // again.
        titleBar.setRightImageResource(R.drawable.ddd);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // menu is assigned further down in onCreate, but this only runs on a later
                // click, by which time it is set.
                menu.setVisibility(View.VISIBLE);
            }
        });

        menu = (LinearLayout) findViewById(R.id.dailog);
        report = (TextView) findViewById(R.id.report);
        report.setText(LanguageManager.getLangByKey("112145"));
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformItem informItem = new InformItem();
                // The report names the signed-in user as sender, so UserManager's user must be
                // set, along with the id of the topic shown here.
                informItem.setFromUid(UserManager.getInstance().user.getUid());
                informItem.setTopicId(timelineItem.getId());
                // onSuccess and onFinish do nothing; only a failure gives feedback, as a short
                // toast carrying the error code.
                HttpController.getInstance().informperson(informItem, new TimelineCallback() {
                    @Override
                    public void onSuccess(String bodyJson) {

                    }

                    @Override
                    public void onFailed(int code, String msgJson) {
                        Toast.makeText(DetailActivity.this, "Saving failed (" + code + ")", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                // The menu closes at once, whatever the request's outcome; a failure is shown
                // when it comes.
                menu.setVisibility(View.GONE);
            }
        });
        share = (TextView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
            }
        });
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setText(LanguageManager.getLangByKey("9400633"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
            }
        });


        // getSerializableExtra yields null when the extra is absent; the cast requires that
        // whatever was stored is a TimelineItem.
        timelineItem = (TimelineItem) getIntent().getSerializableExtra(KEY_TOPIC);


        if (timelineItem != null) {
            // Sent each time onCreate runs, so recreating the activity, as on rotation, sends it
            // again; no callback is passed, so its outcome is not observed.
            HttpController.getInstance().readTopic(timelineItem.getId());
            // Needs timelineItem, which is why it sits inside the null check.
            initHeadView();
            viewpager = (ViewPager) findViewById(R.id.viewpager);
            tabLayout = (TabLayout) findViewById(R.id.tablayout);
            commentEditTextView = (CommentEditTextView) findViewById(R.id.comment_ed);
            commentEditTextView.setOnEditTextViewClick(new CommentEditTextView.OnEditTextViewClick() {
                @Override
                public void onSendClick(String content) {
                    // The comment gets the topic id, the signed-in user's uid as author and the
                    // device clock in epoch milliseconds as creation time.
                    CommentItem commentItem = new CommentItem();
                    commentItem.setTopicId(timelineItem.getId());
                    commentItem.setCreateUid(UserManager.getInstance().user.getUid());
                    commentItem.setCreateTime(System.currentTimeMillis());

                    // A non-null commentConfig makes this a reply: its parent and reply ids are
                    // copied; otherwise both stay at CommentItem's defaults and the comment is top
                    // level.
                    if (commentEditTextView.commentConfig != null) {
                        commentItem.setParentCommentId(commentEditTextView.commentConfig.parentCommentId);
                        commentItem.setReplyToCommentId(commentEditTextView.commentConfig.replyCommentId);
                    }
                    commentItem.setCommentContent(content);
                    HttpController.getInstance().addComment(commentItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            // The input is cleared and hidden once the server has the comment;
                            // after a failure the text stays. The tabs' listeners show it.
                            commentEditTextView.editText.setText("");
                            commentEditTextView.updateEditTextBodyVisible(View.GONE, null);
                        }

                        @Override
                        public void onFailed(int code, String msgJson) {
                            Toast.makeText(DetailActivity.this, "Saving failed (" + code + ")", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
            // Both tabs are CommentListFragments on the same topic id and differ only in the sort
            // passed under KEY_SORT: tab 0 uses SORT_LATEST, tab 1 SORT_CREATE.
            List<BaseFragment> fragments = new ArrayList<>(2);

            String[] tabTitleArray = new String[2];

            // Index i chooses both the title and the sort; the bound 2 matches the sizes of both
            // lists and the two branches below.
            for (int i = 0; i < 2; i++) {
                CommentListFragment commentListFragment = null;
                Bundle bundle = new Bundle();
                bundle.putString(CommentListFragment.KEY_TOPICID, timelineItem.getId());
                if (i == 0) {
                    commentListFragment = new CommentListFragment();
                    tabTitleArray[i] = LanguageManager.getLangByKey("112118");
                    bundle.putInt(CommentListFragment.KEY_SORT, CommentListFragment.SORT_LATEST);


                } else if (i == 1) {
                    commentListFragment = new CommentListFragment();
                    tabTitleArray[i] = LanguageManager.getLangByKey("112119");
                    bundle.putInt(CommentListFragment.KEY_SORT, CommentListFragment.SORT_CREATE);
                }

                commentListFragment.setArguments(bundle);
                fragments.add(commentListFragment);
                tabLayout.addTab(tabLayout.newTab().setText(tabTitleArray[i]));
            }
            // Pages and titles are handed over in the same order, so page i pairs with
            // tabTitleArray[i].
            mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, tabTitleArray);
            viewpager.setAdapter(mAdapter);
            // Links tab taps and page swipes both ways; TabLayout rebuilds its tabs from the
            // adapter's page titles here.
            tabLayout.setupWithViewPager(viewpager);

        }

    }

    /**
     * Fills the header from timelineItem. The time label reads formatted creation time, a bar and
     * the read count, e.g. "<time> | 57" for 57 reads. Then comes the text, and, only when a
     * creator uid exists, the creator's profile and, for type 2, the photos, since both sit inside
     * that check.
     */
    private void initHeadView() {
        final View headView = findViewById(R.id.headview);
        final ImageView headphotoView = (ImageView) headView.findViewById(R.id.headphoto_img);
        final TextView nicknameTextView = (TextView) headView.findViewById(R.id.nickname_tv);
        final TextView ageTextView = (TextView) headView.findViewById(R.id.age_tv);
        TextView timeTextView = (TextView) headView.findViewById(R.id.time_tv);
        timeTextView.setText(TimeUtil.getTimeFormatText(timelineItem.getCreateTime()) + " | " + timelineItem.getReadCount());
        final ActionTextView contentTextView = (ActionTextView) headView.findViewById(R.id.content_tv);
        // Null or empty text leaves the content view as laid out; otherwise TranslateUtils sets it
        // when its quick action is enabled, and plain setText is used when not.
        if (!TextUtils.isEmpty(timelineItem.getText())) {
            if (TranslateUtils.isActionQuickEnable()) {
                TranslateUtils.setActionQuick(this, contentTextView, timelineItem);
            } else {
                contentTextView.setText(timelineItem.getText());
            }
        }
        if (timelineItem.getCreateUid() != null) {
            // The header views are final so this listener can write to them when the profile
            // arrives.
            FirebaseManager.getInstance(this).getUser(timelineItem.getCreateUid(), new IDataChange<User>() {


                @Override
                public void OnSuccess(User user) {
                    // A null user or OnFailed leaves the layout's default avatar, name and age
                    // views unchanged.
                    if (user != null) {
                        ImagerManager.getInstance().load(DetailActivity.this, 0, CommonUtils.getHeadPic(user), headphotoView, R.drawable.default_headphoto);
                        nicknameTextView.setText(user.getNickName());
                        // Only GENDER_FEMALE gets the lady styling; every other value, including
                        // an unset one, gets the man styling.
                        if (user.getGender() == User.GENDER_FEMALE) {

                            ageTextView.setBackgroundResource(R.drawable.lady_background);
                            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lady, 0, 0, 0);

                        } else {
                            ageTextView.setBackgroundResource(R.drawable.man_background);
                            ageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.man, 0, 0, 0);
                        }
                        ageTextView.setText(user.getAgeStr());

                    }
                }

                @Override
                public void OnFailed() {

                }
            });
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear);
            // One ImageView per PhotoInfo is appended to the linear container, full width with
            // wrapped height and a 15-pixel top margin, so three photos add three stacked views;
            // getMediaInfo must be non-null for this type.
            if (timelineItem.getTopicType() == 2) {
                ArrayList<PhotoInfo> list = timelineItem.getMediaInfo();
                for (int i = 0; i < list.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 15, 0, 0);
                    imageView.setLayoutParams(params);
                    linearLayout.addView(imageView);
                    ImagerManager.getInstance().load(this, 2, list.get(i).url, imageView, 0);
                }


            }

        }
    }


    /**
     * Entry point for this screen: stores the topic as a Serializable extra under KEY_TOPIC, the
     * form onCreate reads back.
     */
    public static void showActivity(Context context, TimelineItem item) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra(KEY_TOPIC, item);
        context.startActivity(intent);
    }


}
