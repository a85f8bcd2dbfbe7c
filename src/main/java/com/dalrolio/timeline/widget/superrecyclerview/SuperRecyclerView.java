/*
 * Wraps a RecyclerView and a bottom progress view, inflated from one layout, behind a small
 * delegating API. Scrolling, adapter data changes and outside calls to setLoadingMore all meet in
 * one flag, isLoadingMore, which gates asking the more listener and drives the progress view's
 * visibility. The data observer is attached only through setAdapter, so an adapter placed on the
 * inner list any other way never ends a load or a refresh.
 */
package com.dalrolio.timeline.widget.superrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrolio.timeline.R;

/**
 * A RecyclerView inside a pull-to-refresh layout, with a "loading more" view at the bottom. Once the
 * list is scrolled within itemsBeforeMore rows of its end, the more listener is asked once; it is
 * asked again after the adapter's data changes or setLoadingMore(false). A data change also ends
 * the refresh and hides the more view.
 */
public class SuperRecyclerView extends FrameLayout {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View moreProgressView;
    private OnMoreListener onMoreListener;
    private int itemsBeforeMore;
    /**
     * Set before the listener is called and cleared by any observed data change, so one approach
     * to the end asks only once even though every scroll step checks again.
     */
    private boolean isLoadingMore;

    /**
     * Moves are not overridden, so items that only move leave a pending load and refresh running.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view with true makes the layout's views children of this frame, so the
        // three lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.view_super_recyclerview, this, true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.super_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.super_list);
        moreProgressView = findViewById(R.id.super_more);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                askMoreIfNearEnd();
            }
        });
    }

    private void askMoreIfNearEnd() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only LinearLayoutManager and its subclasses report a last visible position here, so
        // other layout managers never trigger the listener.
        if (onMoreListener == null || isLoadingMore || adapter == null
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = adapter.getItemCount();
        int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Rows below the last visible one are count - 1 - lastVisible: with 20 items and
        // itemsBeforeMore 3, last visible 16 leaves 3 and asks, while 15 leaves 4 and does not; an
        // empty list or -1 (nothing laid out) never asks.
        if (count > 0 && lastVisible >= 0 && count - 1 - lastVisible <= itemsBeforeMore) {
            // The flag is raised before the call, so a scroll during onMoreAsked cannot ask again,
            // and a listener that ends the load at once is not overridden afterwards.
            setLoadingMore(true);
            onMoreListener.onMoreAsked(count, itemsBeforeMore, lastVisible);
        }
    }

    private void onDataChanged() {
        swipeRefreshLayout.setRefreshing(false);
        setLoadingMore(false);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer leaves the old adapter first; registering it on an adapter that already
        // holds it would throw, so setting the same adapter twice relies on this order.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshingColorResources(int... colorResIds) {
        swipeRefreshLayout.setColorSchemeResources(colorResIds);
    }

    /**
     * A null listener turns asking for more off.
     */
    public void setupMoreListener(OnMoreListener listener, int itemsBeforeMore) {
        this.onMoreListener = listener;
        this.itemsBeforeMore = itemsBeforeMore;
    }

    /**
     * true shows the more view and holds further asks; false hides it and allows them again.
     */
    public void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
        moreProgressView.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public View getMoreProgressView() {
        return moreProgressView;
    }

    /**
     * Touches on the list itself reach the listener.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
    }
}
