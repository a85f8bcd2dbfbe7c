package com.dalrolio.timeline.widget.superrecyclerview;

/**
 * Asked by SuperRecyclerView for the next page once the list is scrolled near its end.
 */
public interface OnMoreListener {
    /**
     * @param overallItemsCount      the adapter's item count
     * @param itemsBeforeMore        how close to the end the list had to come
     * @param maxLastVisiblePosition the last visible position
     */
    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}
