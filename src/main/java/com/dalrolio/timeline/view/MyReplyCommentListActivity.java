/*
 * Lists the replies to the logged-in user's comments, fetched in one request with paging off, and
 * shows the most recently updated first. Tapping a row loads the topic by its id and opens
 * DetailActivity. The screen loads once on create and again on each refresh.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyReplyCommentListActivity extends BaseListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load-more is turned off, so a refresh brings the complete list and onMoreAsked stays
        // unused.
        superRecyclerView.setLoadingMore(false);
        superRecyclerView.setupMoreListener(null,0);
        myTitleBar.setTitle(LanguageManager.getLangByKey("112112"));
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                // Items come from the CommentAdapter built in getListAdapter, so they are
                // CommentItem.
                CommentItem commentItem = (CommentItem) mAdapter.getDatas().get(position);
                // The topic is fetched asynchronously, and if the fetch fails nothing happens.
                FirebaseManager.getInstance(getApplicationContext()).getTimelineById(commentItem.getTopicId(), new IDataChange<TimelineItem>() {
                    @Override
                    public void OnSuccess(TimelineItem data) {
                        DetailActivity.showActivity(MyReplyCommentListActivity.this, data);
                    }

                    @Override
                    public void OnFailed() {

                    }
                });
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // Starts the first load, which the base class does not trigger here.
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new CommentAdapter(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_list;
    }

    @Override
    public void onRefresh() {
        // Reads the current user's uid without a null check, so a logged-in user is required.
        FirebaseManager.getInstance(getApplicationContext()).getMyReplyCommentList(UserManager.getInstance().user.getUid(), new IDataChangeList<CommentItem>() {
            @Override
            public void OnSuccess(ArrayList<CommentItem> result) {
                // Sorts the result in place before it reaches the adapter.
                Collections.sort(result, new Comparator<CommentItem>() {
                    @Override
                    public int compare(CommentItem lhs, CommentItem rhs) {
                        // The arguments are swapped, so the order is descending: lastUpdateTime
                        // values 100, 300 and 200 become 300, 200, 100. Long.compare also avoids
                        // the overflow that subtraction could cause.
                        return Long.compare(rhs.getLastUpdateTime(), lhs.getLastUpdateTime());
                    }
                });
                // The sorted list replaces the adapter data in full.
                mAdapter.setDatas(result);
                mAdapter.notifyDataSetChanged();
            }
            @Override
            public void OnFailed() {
            }
        });
    }

    /**
     * Left empty because paging is disabled.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    public static void showActivity(Context context) {
        Intent intent = new Intent(context, MyReplyCommentListActivity.class);
        context.startActivity(intent);
    }
}
