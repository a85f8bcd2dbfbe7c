/*
 * Shows one sorted feed of community topics in a swipe-to-refresh list that loads more at the
 * bottom, with the sort picked by the string passed to newInstance. onRefresh replaces the
 * adapter's list with the newest five entries and onMoreAsked appends the next page. For the
 * follow sort, a query first reads topic keys from the user's follow index and then fetches each
 * topic separately. For the hot and latest sorts, a single query on the topic node orders by the
 * child field named by the sort string. Tapping an item opens its detail screen, and the comment
 * action asks MainActivity to show its comment box.
 */
package com.dalrolio.timeline.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.FirebaseManager;
import com.dalrolio.timeline.manager.UserManager;
import com.dalrolio.timeline.model.CommentConfig;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.utils.GsonUtil;
import com.dalrolio.timeline.view.DetailActivity;
import com.dalrolio.timeline.view.DivItemDecoration;
import com.dalrolio.timeline.view.MainActivity;
import com.dalrolio.timeline.view.OnCommentItemListener;
import com.dalrolio.timeline.view.RecycleViewItemListener;
import com.dalrolio.timeline.view.adapter.TimelineAdapter;
import com.dalrolio.timeline.widget.superrecyclerview.OnMoreListener;
import com.dalrolio.timeline.widget.superrecyclerview.SuperRecyclerView;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 项目名称：Timeline
 * 类描述：社区列表
 */
public class TimelineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * Bound in onViewCreated; both callbacks use it to stop the loading-more indicator.
     */
    private SuperRecyclerView superRecyclerView;
    /**
     * Owns the shown list; both load paths write through setDatas or by appending to getDatas() in
     * place.
     */
    public TimelineAdapter mAdapter;

    /**
     * Argument key under which newInstance stores the sort string and onViewCreated reads it back.
     */
    public static final String KEY_SORT = "KEY_SORT";
    public static final String SORT_TYPE_FOLLOW = "createUid";
    /**
     * For the hot and latest sorts the constant's value is also the child field passed to
     * orderByChild, so changing it changes the query.
     */
    public static final String SORT_TYPE_HOT = "lastUpdateTime";
    public static final String SORT_TYPE_LATEST = "createTime";

    /**
     * A null or unknown value matches no branch in onRefresh or onMoreAsked, because
     * equalsIgnoreCase(null) is false, so nothing is queried.
     */
    private String mSort; //排序类型

    public LinearLayoutManager linearLayoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is ignored and the view is not attached here; the fragment system adds the
        // returned view itself.
        return View.inflate(getContext(), R.layout.fragment_timeline, null);
    }

    /**
     * Keeping the sort in the arguments bundle rather than a field lets it survive when the system
     * recreates the fragment.
     */
    public static TimelineFragment newInstance(String sort) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SORT, sort);
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance.
        mSort = getArguments().getString(KEY_SORT);
        superRecyclerView = (SuperRecyclerView) view.findViewById(R.id.super_recyclerview);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // A vertical linear layout is needed because onMoreAsked reads the last adapter item as
        // the bottom of the list.
        superRecyclerView.setLayoutManager(linearLayoutManager);
        superRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        mAdapter = new TimelineAdapter(getContext());
        superRecyclerView.setAdapter(mAdapter);
        // Pull-to-refresh calls back into onRefresh on this fragment.
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        //监听划到底部加载更多
        superRecyclerView.setupMoreListener(this, 1);
        //加载更多view的显示,具体看xml文件
        superRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAdapter.setItemListener(new RecycleViewItemListener() {
            @Override
            public void onItemClick(int position) {
                // The click position is used directly as an index into the adapter's data list.
                TimelineItem timelineItem = mAdapter.getDatas().get(position);
                DetailActivity.showActivity(getActivity(), timelineItem);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        //ListView子项评论框ui显示
        mAdapter.setOnCommentItemListener(new OnCommentItemListener() {
            @Override
            public void onItemClick(View view, final int position, TimelineItem timelineItem) {
                // The config carries the topic id and list position so MainActivity can tie the
                // typed comment to this item.
                CommentConfig config = new CommentConfig();
                config.topicId = timelineItem.getId();
                config.circlePosition = position;
                config.commentType = CommentConfig.Type.PUBLIC;

                //更新自评论框的ui显示
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).updateEditTextBodyVisible(View.VISIBLE, config);
                }

            }
        });
        // While MainActivity's comment box is visible, the first touch on the list only hides it;
        // returning true consumes that touch so it does not also scroll or click the list.
        superRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).edittextbody.getVisibility() == View.VISIBLE) {
                    ((MainActivity) getActivity()).updateEditTextBodyVisible(View.GONE, null);
                    consumed = true;
                }
                return consumed;
            }
        });
        // The first load runs as soon as the view is built, with no swipe gesture.
        onRefresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        if (SORT_TYPE_FOLLOW.equalsIgnoreCase(mSort)) {
            // Takes the five entries with the highest values under this user's follow index; each
            // key is a topic id, and the values are only used for ordering.
            FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.FreeData).child("userTopicOfFollow").child(UserManager.getInstance().user.getUid()).
                    orderByValue().limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The screen may have been left while the query was pending.
                    if (getActivity() == null) {
                        return;
                    }
                    // The keys arrive in ascending value order, and that order decides each
                    // topic's slot.
                    ArrayList<String> list = new ArrayList<String>();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        list.add(postSnapshot.getKey());
                    }
                    // One slot per key, filled in key order whatever order the answers come in.
                    final ArrayList<TimelineItem> timelineItems = new ArrayList<TimelineItem>(Collections.<TimelineItem>nCopies(list.size(), null));
                    for (int i = 0; i < list.size(); i++) {
                        final int finalI = i;
                        // Each topic is fetched by its own single-shot listener; finalI fixes the
                        // slot the answer is written to.
                        FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").child(list.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                TimelineItem timelineItem = GsonUtil.fromJson(dataSnapshot, TimelineItem.class);
                                timelineItems.set(finalI, timelineItem);
                                // The adapter is replaced once, from the callback that fills the
                                // last empty slot, with the items in key order.
                                if (!timelineItems.contains(null)) {
                                    // Reversing puts the entry with the highest follow value
                                    // first. Example: slots holding values 1 to 5 are shown as 5,
                                    // 4, 3, 2, 1.
                                    Collections.reverse(timelineItems);
                                    mAdapter.setDatas(timelineItems);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {

                            }
                        });

                    }

                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    // A failed query ends the refresh (or, in onMoreAsked, the loading); the list
                    // stays as it was.
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (SORT_TYPE_HOT.equalsIgnoreCase(mSort)) {
            // Reads the five topics with the largest lastUpdateTime.
            FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").
                    orderByChild(mSort).limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When no topic exists, the adapter keeps its current list.
                    if (dataSnapshot.exists()) {
                        ArrayList<TimelineItem> list = new ArrayList<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            TimelineItem timelineItem = GsonUtil.fromJson(postSnapshot, TimelineItem.class);
                            // The id comes from the snapshot key and is set on the item after Gson
                            // parsing.
                            timelineItem.setId(postSnapshot.getKey());
                            list.add(timelineItem);
                        }
                        // limitToLast returns items in ascending order, so reversing shows the
                        // largest value at the top.
                        Collections.reverse(list);
                        mAdapter.setDatas(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else if (SORT_TYPE_LATEST.equalsIgnoreCase(mSort)) {
            // Same flow as the hot branch, but ordered by createTime.
            FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").
                    orderByChild(mSort).limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        ArrayList<TimelineItem> list = new ArrayList<>();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            TimelineItem timelineItem = GsonUtil.fromJson(postSnapshot, TimelineItem.class);
                            timelineItem.setId(postSnapshot.getKey());
                            list.add(timelineItem);
                        }
                        Collections.reverse(list);
                        mAdapter.setDatas(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }


    }

    /**
     * 加载更多
     * 描述：1.首先获得当前列表底部的 lastUpdateTime
     * 2.如果这个 lastUpdateTime == 0,那么说明列表中已经没有数据了,直接返回
     * 3.如果 lastUpdateTime != 0,那么就加载更多
     *
     * @param overallItemsCount
     * @param itemsBeforeMore
     * @param maxLastVisiblePosition
     */
    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The bottom item's lastUpdateTime is the paging cursor for the follow and hot sorts; the
        // latest sort only uses it for the zero check below.
        long lastUpdateTime = mAdapter.getDatas().get(mAdapter.getItemCount() - 1).getLastUpdateTime();
        // A cursor of zero ends paging at once: the indicator is hidden and no query is sent.
        if (lastUpdateTime == 0) {
            superRecyclerView.setLoadingMore(false);
            mAdapter.notifyDataSetChanged();
        } else {
            if (SORT_TYPE_FOLLOW.equalsIgnoreCase(mSort)) {
                // endAt(lastUpdateTime) limits the query to values up to the cursor, inclusive, so
                // the page ends with the entry whose value equals the cursor.
                FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.FreeData).child("userTopicOfFollow").child(UserManager.getInstance().user.getUid()).
                        orderByValue().endAt(lastUpdateTime).limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The screen may have been left while the query was pending.
                        if (getActivity() == null) {
                            return;
                        }
                        // Because endAt is inclusive, a single child can only be the boundary
                        // entry already shown, so there is nothing older and loading stops.
                        if (dataSnapshot.getChildrenCount() == 1) {
                            superRecyclerView.setLoadingMore(false);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ArrayList<String> list = new ArrayList<String>();
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                list.add(postSnapshot.getKey());
                            }
                            // Slots are pre-filled with null so the completeness check below works
                            // no matter which fetch answers last.
                            final ArrayList<TimelineItem> timelineItems = new ArrayList<TimelineItem>(Collections.<TimelineItem>nCopies(list.size(), null));
                            for (int i = 0; i < list.size(); i++) {
                                final int finalI = i;
                                FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").child(list.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        TimelineItem timelineItem = GsonUtil.fromJson(dataSnapshot, TimelineItem.class);
                                        timelineItems.set(finalI, timelineItem);
                                        // Appending happens once, from the callback that fills
                                        // the last empty slot of this page, in key order.
                                        if (!timelineItems.contains(null)) {
                                            Collections.reverse(timelineItems);
                                            // After reversing, slot 0 holds the boundary entry
                                            // that is already at the bottom of the list, so it is
                                            // dropped to avoid a duplicate.
                                            timelineItems.remove(0);
                                            // Appends in place to the adapter's own list, and
                                            // notifyDataSetChanged then redraws it.
                                            mAdapter.getDatas().addAll(timelineItems);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(FirebaseError firebaseError) {

                                    }
                                });

                            }

                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        // A failed page query leaves the list unchanged and only triggers a
                        // redraw.
                        mAdapter.notifyDataSetChanged();
                    }
                });

            } else if (SORT_TYPE_HOT.equalsIgnoreCase(mSort)) {
                // Pages the hot sort with the same inclusive cursor on lastUpdateTime, at most
                // five topics including the boundary one.
                FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").orderByChild(mSort).endAt(lastUpdateTime).
                        limitToLast(5).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A single child is the boundary topic itself, so loading stops.
                        if (dataSnapshot.getChildrenCount() == 1) {
                            superRecyclerView.setLoadingMore(false);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ArrayList<TimelineItem> list = new ArrayList<>();
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                TimelineItem timelineItem = GsonUtil.fromJson(postSnapshot, TimelineItem.class);
                                timelineItem.setId(postSnapshot.getKey());
                                list.add(timelineItem);
                            }
                            // A page with no children reaches this check and leaves the list
                            // unchanged.
                            if (list.size() == 0) {
                                //无数据处理
                            } else {
                                Collections.reverse(list);
                                // Drops the boundary topic already shown. Example: the bottom
                                // value is 40 and the query returns 32, 35, 38, 40; reversed this
                                // is 40, 38, 35, 32, and after the removal 38, 35 and 32 are
                                // appended.
                                list.remove(0);
                                mAdapter.getDatas().addAll(list);
                                mAdapter.notifyDataSetChanged();
                            }

                        }

                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }else if (SORT_TYPE_LATEST.equalsIgnoreCase(mSort)){
                // The item count is read before the query, so the callback skips exactly the items
                // that were on screen when paging began.
                final int count = mAdapter.getItemCount();
                FirebaseManager.getInstance(getActivity().getApplicationContext()).getCommunityFireBase().child(FirebaseManager.CoreData).child("topic").
                                orderByChild(mSort).limitToLast(count+5).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // getValue() is null when the topic node has no children, and in
                                // that case nothing is appended.
                                if (dataSnapshot.getValue() != null) {
                                    ArrayList<TimelineItem> list = new ArrayList<>();
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        TimelineItem timelineItem = GsonUtil.fromJson(postSnapshot, TimelineItem.class);
                                        timelineItem.setId(postSnapshot.getKey());
                                        list.add(timelineItem);
                                    }
                                    if (list.size() == 0) {
                                        //无数据处理
                                    } else {
                                        Collections.reverse(list);
                                        // This branch pages by re-reading the count+5 newest
                                        // topics and discarding the first count, which are the
                                        // ones already shown. Example: count 10 queries 15,
                                        // removes 10, appends 5; fewer than count returned
                                        // appends nothing.
                                        for (int i=0;i<count && !list.isEmpty();i++){
                                            list.remove(0);
                                        }
                                        // In this branch loading-more is never switched off in the
                                        // callback, and a page shorter than count adds nothing.
                                        mAdapter.getDatas().addAll(list);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }
                            }

                            @Override
                            public void onCancelled(FirebaseError firebaseError) {
                                // A failed query leaves the list as it was and only refreshes the
                                // view.
                                mAdapter.notifyDataSetChanged();
                            }
                        });


            }
        }

    }
}
