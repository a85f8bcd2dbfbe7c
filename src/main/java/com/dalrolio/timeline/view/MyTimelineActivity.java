/*
 * Shows the logged-in user's own topics live from Firebase. It queries the topic node under
 * CoreData for entries whose createUid is the current uid. The query and its listener are kept as
 * fields so that a new refresh or onDestroy can detach them. Each change rebuilds the whole list.
 * Tapping a row opens DetailActivity with the item directly, with no extra fetch.
 */
package com.dalrolio.timeline.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalrolio.chatservice.model.LanguageManager;
import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.adapter.TimelineAdapter;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;

public class MyTimelineActivity extends BaseListActivity {
    /**
     * The query and the listener always change together, because a listener can only be removed
     * from the query it was added to.
     */
    private Query query;
    private ValueEventListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load-more is turned off, since the live query already delivers every matching topic.
        superRecyclerView.setLoadingMore(false);
        superRecyclerView.setupMoreListener(null,0);
        myTitleBar.setTitle(LanguageManager.getLangByKey("112111"));
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter is a TimelineAdapter, so its items are the TimelineItem objects
                // built in onDataChange.
                TimelineItem timelineItem = (TimelineItem) mAdapter.getDatas().get(position);
                DetailActivity.showActivity(MyTimelineActivity.this, timelineItem);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        // Attaches the first listener, and later updates arrive through that listener.
        onRefresh();
    }

    @Override
    protected BaseRecycleViewAdapter getListAdapter() {
        return new TimelineAdapter(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_list;
    }

    @Override
    public void onRefresh() {
        // Matches topics whose createUid equals the current uid. A value listener stays attached
        // and fires again on every change; each call here replaces the previous one, and
        // onDestroy removes it.
        if (listener != null) {
            query.removeEventListener(listener);
        }
        // Also needs a logged-in user, because the uid is read without a null check.
        query = FirebaseManager.getInstance(getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData)
                .child("topic").orderByChild("createUid").equalTo(UserManager.getInstance().user.getUid());
        listener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.e("@@msss", dataSnapshot.toString());
                // When no topic matches, for example after the last one was deleted, the list is
                // emptied.
                if(dataSnapshot.exists()) {
                    ArrayList<TimelineItem> result = new ArrayList<>();
                    // Each child is one topic, and they are kept in the order the query returns
                    // them, sorted by createUid.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        TimelineItem item = GsonUtil.fromJson(postSnapshot, TimelineItem.class);
                        // The topic id is the child key rather than a field in the parsed body, so
                        // it is set on the item after parsing.
                        item.setId(postSnapshot.getKey());
                        result.add(item);
                    }
                    // The adapter data is replaced in full on every change, not patched.
                    mAdapter.setDatas(result);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setDatas(new ArrayList<TimelineItem>());
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Left empty: a cancelled query leaves the list showing what it already has.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops Firebase from calling back into an adapter whose activity is gone.
        if (listener != null) {
            query.removeEventListener(listener);
        }
    }

    /**
     * Left empty because paging is disabled in onCreate.
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {

    }

    /**
     * Static launcher that starts this screen from any context.
     */
    public static void showActivity(Context context) {
        Intent intent = new Intent(context, MyTimelineActivity.class);
        context.startActivity(intent);
    }
}
