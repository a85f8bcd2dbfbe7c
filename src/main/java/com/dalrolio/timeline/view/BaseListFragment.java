/*
 * Turns a code-built SuperRecyclerView into a vertical, refreshable list with a load-more hook,
 * and leaves the content to subclasses. getListAdapter supplies the adapter, onRefresh reloads and
 * onMoreAsked fetches the next page. The view is made in onCreateView and wired in onViewCreated,
 * so superRecyclerView and mAdapter are null until then and are replaced each time the view is
 * recreated.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.view.fragment.BaseFragment;
import com.dalrolio.timeline.widget.superrecyclerview.OnMoreListener;
import com.dalrolio.timeline.widget.superrecyclerview.SuperRecyclerView;

/**
 * Fragment twin of BaseListActivity without the title bar: a refreshable list whose adapter,
 * refresh and load-more handling come from the subclass. Everything is set up in onViewCreated,
 * before the subclass's own onViewCreated body runs.
 */
public abstract class BaseListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener {
    protected SuperRecyclerView superRecyclerView;
    protected BaseRecycleViewAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole fragment view is this list, which is why onViewCreated can cast its view
        // argument to SuperRecyclerView.
        return new SuperRecyclerView(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        superRecyclerView = (SuperRecyclerView) view;
        superRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The subclass's adapter is asked for once per view creation and kept in mAdapter so
        // subclasses can fill and notify it.
        mAdapter = getListAdapter();
        superRecyclerView.setAdapter(mAdapter);
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Registers this fragment for load-more calls, which arrive in onMoreAsked; the divider
        // added next is 2 pixels high.
        superRecyclerView.setupMoreListener(this, 1);
        superRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // Stretches the load-more progress view to the list's full width.
        superRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected abstract BaseRecycleViewAdapter getListAdapter();

    @Override
    public abstract void onRefresh();

    @Override
    public abstract void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
