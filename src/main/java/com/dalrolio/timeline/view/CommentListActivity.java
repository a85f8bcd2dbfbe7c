/*
 * Shows one comment together with its replies and lets the user add more. The comment arrives
 * serialized in the launch intent, and onRefresh loads its children and puts the comment itself
 * first. Tapping a row stores a reply target in the edit box. Sending posts a reply under the
 * opened comment through HttpController. The comment extra is read after the send listener is set
 * but before onRefresh, which needs it.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.HttpController;
import com.dalrolio.timeline.manager.TimelineCallback;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentConfig;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.CommentListAdapter;
import com.dalrolio.timeline.widget.CommentEditTextView;

import java.util.ArrayList;

public class CommentListActivity extends BaseListActivity {
    private static final String KEY_COMMENT = "COMMENT_ID";
    /**
     * Comment this screen was opened for: row 0 of the list and the parent of every reply sent
     * from here.
     */
    private CommentItem commentItem;

    private CommentEditTextView commentEditTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用默认更多以及样式
        superRecyclerView.setupMoreListener(null, 1);
        commentEditTextView = (CommentEditTextView) findViewById(R.id.edit);
        commentEditTextView.setOnEditTextViewClick(new CommentEditTextView.OnEditTextViewClick() {
            @Override
            public void onSendClick(String content) {
                CommentItem comment = new CommentItem();
                // The reply belongs to the topic of the comment this screen was opened for, and
                // that comment is its parent.
                comment.setTopicId(commentItem.getTopicId());
                comment.setCreateUid(UserManager.getInstance().user.getUid());
                comment.setCreateTime(System.currentTimeMillis());
                comment.setParentCommentId(commentItem.getId());
                // The config exists only after a row tap; without one the reply carries a parent
                // but no reply-to id.
                if (commentEditTextView.commentConfig != null) {
                    comment.setReplyToCommentId(commentEditTextView.commentConfig.replyCommentId);
                }
                comment.setCommentContent(content);

                HttpController.getInstance().addComment(comment, new TimelineCallback() {
                    @Override
                    public void onSuccess(String bodyJson) {
                        // Cleared only once the server has the comment; after a failure the text
                        // stays. The list's listener shows the new comment.
                        commentEditTextView.editText.setText("");
                        commentEditTextView.updateEditTextBodyVisible(View.GONE, null);
                    }

                    @Override
                    public void onFailed(int code, String msgJson) {
                        // Shows the failure code returned by the server.
                        Toast.makeText(CommentListActivity.this, "Saving failed (" + code + ")", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
        myTitleBar.setTitle(LanguageManager.getLangByKey("105007"));
        // Must be read before the onRefresh call at the end of onCreate, which uses its id.
        commentItem = (CommentItem) getIntent().getSerializableExtra(KEY_COMMENT);
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                CommentItem commentItem = (CommentItem) mAdapter.getDatas().get(position);
                CommentConfig config = new CommentConfig();
                config.topicId = commentItem.getTopicId();
                config.circlePosition = position;
                config.commentType = CommentConfig.Type.PUBLIC;
                // Tapping your own comment leaves the reply user and the reply-to id unset, so the
                // reply only points at the opened comment.
                if(!commentItem.getCreateUid().equalsIgnoreCase(UserManager.getInstance().user.getUid())) {
                    config.replyUser = commentItem.getCreateUid();
                    config.replyUserNickname = commentItem.getCreateUsername();
                    config.replyCommentId = commentItem.getId();
                }
                // The parent is the opened comment, not the tapped row, so a reply to a reply
                // still hangs directly off the opened comment.
                config.parentCommentId = CommentListActivity.this.commentItem.getId();

                commentEditTextView.commentConfig = config;
                // Opens the input with this config so it can show whom the reply is for.
                commentEditTextView.updateEditTextBodyVisible(View.VISIBLE, config);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new CommentListAdapter(this);
    }

    @Override
    protected int getLayoutResID() {
        // This layout adds the edit box, R.id.edit, to the list views the base class needs.
        return R.layout.activity_list_comment;
    }

    @Override
    public void onRefresh() {
        FirebaseManager.getInstance(getApplicationContext()).getCommentChildrenList(commentItem.getId(),
                new IDataChangeList<CommentItem>() {
                    @Override
                    public void OnSuccess(ArrayList<CommentItem> list) {
                        // Puts the opened comment first: 3 children give 4 rows, with the parent
                        // at position 0.
                        list.add(0, commentItem);
                        mAdapter.setDatas(list);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    /**
     * The comment must be Serializable; it is read back with getSerializableExtra under
     * KEY_COMMENT.
     */
    public static void showActivity(Context context, CommentItem commentItem) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(KEY_COMMENT, commentItem);
        context.startActivity(intent);
    }



}
