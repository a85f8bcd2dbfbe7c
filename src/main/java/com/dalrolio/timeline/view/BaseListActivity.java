/*
 * Base screen for a single refreshable list. onCreate inflates the layout given by getLayoutResID,
 * makes the title bar's back image finish the activity, and puts the adapter from getListAdapter
 * into the recycler view. It also registers this activity as the pull-to-refresh and load-more
 * listener. Subclasses supply the adapter, onRefresh and onMoreAsked. Because getListAdapter runs
 * inside this onCreate, a subclass can't rely on fields it sets after calling super.onCreate.
 */
package com.dalrolio.timeline.view;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.view.adapter.BaseRecycleViewAdapter;
import com.dalrolio.timeline.widget.superrecyclerview.OnMoreListener;
import com.dalrolio.timeline.widget.superrecyclerview.SuperRecyclerView;

public abstract class BaseListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        OnMoreListener{
    protected MyTitleBar myTitleBar;
    protected SuperRecyclerView superRecyclerView;
    protected BaseRecycleViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain main_title_bar and super_recyclerview, since both are looked up
        // and used right away.
        setContentView(getLayoutResID());
        myTitleBar = (MyTitleBar) findViewById(R.id.main_title_bar);
        myTitleBar.setLeftImageResource(R.drawable.back);
        myTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        superRecyclerView = (SuperRecyclerView) findViewById(R.id.super_recyclerview);
        /** 设置LayoutManager **/
        superRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Called once; subclasses reach the adapter through mAdapter afterwards.
        mAdapter = getListAdapter();
        superRecyclerView.setAdapter(mAdapter);
        superRecyclerView.setRefreshListener(this);
        superRecyclerView.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        // 使用默认更多以及样式
        superRecyclerView.setupMoreListener(this, 1);
        // PADDING 写死 需要哟Decorator
        superRecyclerView.addItemDecoration(new DivItemDecoration(2, false));
        // Stretches the load-more progress view across the full width of the list.
        superRecyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Subclasses may return another layout, but it still needs the two view ids used in onCreate.
     */
    protected int getLayoutResID(){
        return R.layout.activity_list;
    }

    /**
     * Called during onCreate, before the subclass's own onCreate code runs.
     */
    protected abstract BaseRecycleViewAdapter getListAdapter();

    @Override
    public abstract void onRefresh();

    @Override
    public abstract void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
