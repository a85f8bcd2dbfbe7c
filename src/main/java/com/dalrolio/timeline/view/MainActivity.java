/*
 * Hosts the timeline screen: a two-page pager with a feed page and a personal-center page, a
 * button that opens the post composer, and a comment input bar shared by the pages. On start it
 * picks the API app id from the package name, closes itself when no user is logged in, and may
 * require the user to accept a newer rules version. A global layout listener, added in onResume
 * and removed in onPause, measures the soft keyboard and hides the comment bar when the keyboard
 * closes. Sending a comment posts it over HTTP and then tells the feed page. Stay time is logged
 * on destroy.
 */
package com.dalrolio.timeline.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrolio.chatservice.controller.JniController;
import com.dalrolio.chatservice.controller.SwitchUtils;
import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.optc.log.SharePrefrenceUtil;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentConfig;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.utils.CommonUtils;
import com.dalrolio.timeline.utils.TimeUtil;
import com.dalrolio.timeline.view.adapter.ViewPagerAdapter;
import com.dalrolio.timeline.view.fragment.BaseFragment;
import com.dalrolio.timeline.view.fragment.MainFragment;
import com.dalrolio.timeline.view.fragment.MyCenterFragment;
import com.dalrolio.timeline.widget.alphatabs.AlphaTabsIndicator;
import com.dalrolio.timeline.widget.alphatabs.OnTabChangedListner;
import com.dalrolio.timeline.widget.multi_image_selector.MultiImageSelector;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes: REQUEST_IMAGE goes to the image selector, and REQUEST_POLICY is the one
     * onActivityResult checks.
     */
    private static final int REQUEST_IMAGE = 1001;
    private static final int REQUEST_POLICY = 1002;
    /**
     * This class never assigns the field, so it must be set before a non-null CommentConfig
     * reaches updateEditTextBodyVisible, which reads it without a null check.
     */
    public LinearLayoutManager linearLayoutManager;
    public LinearLayout edittextbody;
    public EditText editText;
    /**
     * Target of the open comment bar (topic id and list position); while it is null the send
     * button ignores taps.
     */
    public CommentConfig commentConfig;
    public ImageView sendIv;
    private AlphaTabsIndicator alphaTabsIndicator;
    private ViewPager viewpager;
    private View bodyLayout;
    private ViewPagerAdapter adapter;
    private List<BaseFragment> fragments;

    /**
     * Written only by the keyboard listener; currentKeyboardH starts at 0 and is compared on each
     * layout pass so that only changes are handled.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private int selectCircleItemH;
    private int selectCommentItemOffset;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private long enterTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Start of the stay time that onDestroy reports.
        enterTime=System.currentTimeMillis();
        bodyLayout = findViewById(R.id.viewpager);
        edittextbody = (LinearLayout) findViewById(R.id.editTextBodyLl);
        editText = (EditText) findViewById(R.id.circleEt);
        sendIv = (ImageView) findViewById(R.id.sendIv);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        alphaTabsIndicator = (AlphaTabsIndicator) findViewById(R.id.tab_indicator);
        ImageButton fab = (ImageButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ReleaseBbsActivity.class);
                startActivity(intent);
            }
        });
        initPermission();
        initData();

        // Any package name containing "dev" anywhere selects APP_ID_TEST; every other package gets
        // APP_ID.
        if (getPackageName().contains("dev")) {
            HttpController.getInstance().setAppId(FirebaseManager.APP_ID_TEST);
        } else {
            HttpController.getInstance().setAppId(FirebaseManager.APP_ID);
        }
        // This check runs after initPermission and initData, so the pager is already built when a
        // missing user closes the screen.
        if(UserManager.getInstance().user==null){
            finish();
        } else if(SwitchUtils.forumRegulation) {
            // The accepted rules version is stored under a key that includes the uid, with default
            // 0. For example, a stored 0 and a remote version 2 open the policy screen with
            // version 2, while equal versions open nothing.
            final int oldVersion = SharePrefrenceUtil.getInt(getApplicationContext(), "timeline_rule"
                    + UserManager.getInstance().user.getUid(), 0);
            FirebaseManager.getInstance(getApplicationContext()).getRuleVersion(new IDataChange<Integer>() {
                @Override
                public void OnSuccess(Integer version) {
                    if(oldVersion<version){
                        Intent intent = new Intent(MainActivity.this,PrivatePolicyActivity.class);
                        intent.putExtra("version", version);
                        startActivityForResult(intent, REQUEST_POLICY);
                    }
                }
                @Override
                public void OnFailed() {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_POLICY) {
            // Any result other than RESULT_OK, including leaving the policy screen with back
            // (RESULT_CANCELED), closes this activity, so the timeline is only usable once the
            // rules are accepted.
            if(resultCode != Activity.RESULT_OK){
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViewTreeObserver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume adds a new listener every time, so removing it here keeps listeners from piling
        // up across resume cycles.
        ViewTreeObserver bodyLayoutVTO = bodyLayout.getViewTreeObserver();
        if (onGlobalLayoutListener != null) {
            bodyLayoutVTO.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(SwitchUtils.forumLog){
            long endTime=System.currentTimeMillis();
            // Integer division truncates, so the stay time is reported in whole units of
            // TimeUtil.SECOND and sent as a string.
            long time=(endTime-enterTime)/TimeUtil.SECOND;
            JsonObject json =  new JsonObject();
            json.addProperty("stayTime", "" + time);
            JniController.getInstance().excuteJNIVoidMethod("postEventlog", new Object[]{"CMYForum", json.toString()});
        }
    }

    /**
     * Shows or hides the comment bar and the keyboard together and records the config that send
     * will use. Passing GONE with null clears the target. INVISIBLE changes the bar but leaves the
     * keyboard as it is.
     */
    public void updateEditTextBodyVisible(int visibility, CommentConfig commentConfig) {
        this.commentConfig = commentConfig;
        edittextbody.setVisibility(visibility);
        measureCircleItemHeight(commentConfig);
        if (View.VISIBLE == visibility) {
            editText.requestFocus();
            CommonUtils.showSoftInput(editText.getContext(), editText);
        } else if (View.GONE == visibility) {
            CommonUtils.hideSoftInput(editText.getContext(), editText);
        }
    }

    private void measureCircleItemHeight(CommentConfig commentConfig) {
        if (commentConfig == null)
            return;
        // The layout manager holds only the visible rows, so the adapter position is turned into a
        // child index. For example, circlePosition 7 with first visible 5 gives child 2. If no
        // child is found, the stored height stays as it was.
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        View selectCircleItem = linearLayoutManager.getChildAt(commentConfig.circlePosition - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
    }

    private void setViewTreeObserver() {
        final ViewTreeObserver bodyLayoutVTO = bodyLayout.getViewTreeObserver();
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The visible frame excludes the keyboard, and the root view height is the full
                // window.
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();
                int screenH = bodyLayout.getRootView().getHeight();

                if (r.top != statusBarH) {
                    //r.top应为状态栏高度，统一使用getStatusBarHeight获取的值
                    r.top = statusBarH;
                }
                // With a root height of 1920, a frame bottom of 1100 and a top of 72, keyboardH =
                // 1920 - 1028 = 892. With the keyboard closed the bottom is 1920, so keyboardH =
                // 72, which is just the status bar.
                int keyboardH = screenH - (r.bottom - r.top);

                // Global layout fires on every layout pass, so a repeated height is ignored and
                // the bar is not hidden or scrolled again.
                if (keyboardH == currentKeyboardH) {
                    return;
                } else {
                    currentKeyboardH = keyboardH;
                    screenHeight = screenH;//应用屏幕的高度
                    editTextBodyHeight = edittextbody.getHeight();//获取commentLayout高度
                }
                // Below 150 px the keyboard counts as closed (the status bar alone gives a small
                // value), so the comment bar is hidden and its target cleared.
                if (keyboardH < 150) {
                    updateEditTextBodyVisible(View.GONE, null);
                    return;
                }else if(linearLayoutManager != null&&commentConfig!=null){
                    // While the keyboard is open, the commented row is scrolled to the top of the
                    // list with offset 0.
                    linearLayoutManager.scrollToPositionWithOffset(commentConfig.circlePosition, 0);
                }
            }
        };
        bodyLayoutVTO.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        // The top of the decor view's visible frame is taken as the status bar height.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    private void pickImage() {
        // READ_EXTERNAL_STORAGE exists from API 16, so only there is permission checked before the
        // selector opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//16 api
            String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                // Multi-select of up to 9 images with a camera entry, and the result comes back
                // under REQUEST_IMAGE.
                MultiImageSelector.create().showCamera(true).count(9).multi().start(this, REQUEST_IMAGE);
            } else {
                EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"), 100, perms);
            }
        } else {
            MultiImageSelector.create().showCamera(true).count(9).multi().start(this, REQUEST_IMAGE);
        }

    }

    private void initPermission() {
        // Storage permissions are requested at start with request code 100, and a denial leads to
        // onPermissionsDenied.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, LanguageManager.getLangByKey("112101"), 100, perms);
        }
    }

    private void initData() {
        // List order sets the tab order: index 0 is MainFragment and index 1 is MyCenterFragment.
        // The tab listener and the send callback rely on these indexes.
        fragments = new ArrayList<>(3);
        MainFragment mainFragment = new MainFragment();
        Bundle mainBundle = new Bundle();
        mainBundle.putString("title", "music");
        mainFragment.setArguments(mainBundle);
        MyCenterFragment myCenterFragment = new MyCenterFragment();
        Bundle myCenterBundle = new Bundle();
        myCenterBundle.putString("title", "friends");
        myCenterFragment.setArguments(myCenterBundle);
        fragments.add(mainFragment);
        fragments.add(myCenterFragment);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(adapter);
        alphaTabsIndicator.setViewPager(viewpager);
        alphaTabsIndicator.setOnTabChangedListner(new OnTabChangedListner() {
            @Override
            public void onTabSelected(int tabNum) {
                // Switching to the personal-center tab reloads that page each time it is selected.
                if (tabNum == 1) {
                    if (fragments.get(1) instanceof MyCenterFragment) {
                        ((MyCenterFragment) fragments.get(1)).refresh();
                    }
                }
            }
        });
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input counts as empty and shows the
                // warning toast.
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(MainActivity.this, LanguageManager.getLangByKey("112100"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Without a comment target the tap does nothing and the typed text is kept.
                if (commentConfig != null) {
                    final CommentItem commentItem = new CommentItem();
                    commentItem.setTopicId(commentConfig.topicId);
                    commentItem.setCreateUid(UserManager.getInstance().user.getUid());
                    commentItem.setCreateTime(System.currentTimeMillis());
                    commentItem.setCommentContent(content);
                    // Position and topic id are copied now because onSuccess clears commentConfig
                    // through updateEditTextBodyVisible before notifying the feed.
                    final int position = commentConfig.circlePosition;
                    final String topicId = commentConfig.topicId;
                    HttpController.getInstance().addComment(commentItem, new TimelineCallback() {
                        @Override
                        public void onSuccess(String json) {
                            editText.setText("");
                            // On success the input is cleared and the bar and keyboard are hidden
                            // before the feed page is told to update that row.
                            updateEditTextBodyVisible(View.GONE, null);
                            if (fragments.get(0) instanceof MainFragment) {
                                ((MainFragment) fragments.get(0)).addCommentCallBack(position,topicId);
                            }
                        }
                        @Override
                        public void onFailed(int code, String json) {
                            // On failure the bar stays open with the text kept, and the toast
                            // shows the error code.
                            Toast.makeText(MainActivity.this, "Saving failed (" + code + ")", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onFinish() {
                        }
                    });
                }

            }
        });
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shown for a denial under any request code.
        Toast.makeText(this, LanguageManager.getLangByKey("112102"), Toast.LENGTH_LONG).show();

    }

}
