/*
 * Conversation screen with one other user, whose uid comes from the launch intent. onCreate sets
 * up the views and then starts three things: loading that user to fill the title and the adapter,
 * loading the latest 10 messages, and marking the conversation read. Typed text is sent through
 * HttpController. Pull-to-refresh puts older messages before the earliest one shown. If the uid
 * extra is missing, none of the views or listeners are set up.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.MsgInfo;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.adapter.ChatMsgListAdapter;
import com.dalrolio.timeline.widget.CommentEditTextView;
import com.dalrolio.timeline.widget.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    protected MyTitleBar myTitleBar;
    protected SuperRecyclerView superRecyclerView;
    protected ChatMsgListAdapter mAdapter;
    private CommentEditTextView commentEditTextView;

    private static final String KEY_OPPOSITEUID = "oppositeUid";
    private String oppositeUid;
    /**
     * Null until getUser succeeds, and then handed to the adapter.
     */
    private User oppositeUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        oppositeUid = getIntent().getStringExtra(KEY_OPPOSITEUID);
        if (oppositeUid != null) {
            // This callback uses myTitleBar and mAdapter, which are assigned further down;
            // mAdapter is null-checked for a result that arrives before it exists.
            FirebaseManager.getInstance(this).getUser(oppositeUid, new IDataChange<User>() {
                @Override
                public void OnSuccess(User obj) {
                    oppositeUser = obj;
                    if (oppositeUser != null && oppositeUser.getNickName() != null) {
                        myTitleBar.setTitle(oppositeUser.getNickName());
                    }
                    if(mAdapter != null) {
                        mAdapter.setOppositeUser(oppositeUser);
                    }
                }

                @Override
                public void OnFailed() {

                }
            });
            myTitleBar = (MyTitleBar) findViewById(R.id.main_title_bar);
            // Title from a language key, shown until the other user's nickname replaces it.
            myTitleBar.setTitle(LanguageManager.getLangByKey("164322"));
            myTitleBar.setLeftImageResource(R.drawable.back);
            myTitleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            superRecyclerView = (SuperRecyclerView) findViewById(R.id.super_recyclerview);
            commentEditTextView = (CommentEditTextView) findViewById(R.id.edit);
            commentEditTextView.setOnEditTextViewClick(new CommentEditTextView.OnEditTextViewClick() {
                @Override
                public void onSendClick(String content) {
                    // Outgoing message: sender is the current user, receiver is oppositeUid, type
                    // 1, stamped with the local send time.
                    MsgInfo msgInfo = new MsgInfo();
                    msgInfo.setSenderUid(UserManager.getInstance().user.getUid());
                    msgInfo.setReceiverUid(oppositeUid);
                    msgInfo.setType(1);
                    msgInfo.setText(content);
                    msgInfo.setSendLocalTime(System.currentTimeMillis());
                    HttpController.getInstance().messageSend(msgInfo, new TimelineCallback() {
                        @Override
                        public void onSuccess(String bodyJson) {
                            // The input is cleared only after a successful send; on failure the
                            // text stays. Nothing is added to the list here.
                            commentEditTextView.editText.setText("");
                        }

                        @Override
                        public void onFailed(int code, String msgJson) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }
            });
            /** 设置LayoutManager **/
            superRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // oppositeUser may still be null at this point; getUser's callback passes it in once
            // it loads.
            mAdapter = new ChatMsgListAdapter(this, oppositeUser);
            // Starts with an empty list, so onRefresh's isEmpty check works before the first page
            // arrives.
            mAdapter.setDatas(new ArrayList<MsgInfo>());
            superRecyclerView.setAdapter(mAdapter);
            superRecyclerView.setRefreshListener(this);
            superRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                    android.R.color.holo_green_light, android.R.color.holo_red_light);
            // 使用默认更多以及样式
            superRecyclerView.setupMoreListener(null, 1);
            // PADDING 写死 需要哟Decorator
            superRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
            // Stretches the load-more progress view to full width.
            superRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The first page of up to 10 messages replaces the list.
            FirebaseManager.getInstance(this).getMessageList(oppositeUid, 10, new IDataChangeList<MsgInfo>() {
                @Override
                public void OnSuccess(ArrayList<MsgInfo> list) {
                    mAdapter.setDatas(list);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void OnFailed() {

                }
            });
            // Marks the conversation read as soon as the screen opens.
            HttpController.getInstance().messageRead(oppositeUid);
        }
    }

    public static void showActivity(Context context, String oppositeUid) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(KEY_OPPOSITEUID, oppositeUid);
        context.startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Index 0 holds the oldest message shown, and its send time is the cursor for the older
        // page.
        MsgInfo msgInfo = mAdapter.getDatas().isEmpty() ? null : mAdapter.getDatas().get(0);
        // With no messages there is no cursor, so nothing is fetched and the list is only redrawn.
        if (msgInfo == null) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        FirebaseManager.getInstance(this).getMessageListMore(oppositeUid, 10, msgInfo.getSendLocalTime(), new IDataChangeList<MsgInfo>() {
            @Override
            public void OnSuccess(ArrayList<MsgInfo> list) {
                // Drops the page's last element and puts the rest before the current first
                // message. A page of 10 adds 9 and a page of 1 adds none. remove(Object) removes
                // the first element equal to that last one.
                if(list != null && list.size() > 1) {
                    list.remove(list.get(list.size() - 1));
                    mAdapter.getDatas().addAll(0, list);
                    mAdapter.notifyDataSetChanged();
                }
                else{
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void OnFailed() {
                // Ends the refresh, as an empty page does.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
