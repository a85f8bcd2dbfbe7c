package com.dalrolio.timeline.widget.alphatabs;

/**
 * Told by AlphaTabsIndicator which tab became selected.
 */
public interface OnTabChangedListner {
    void onTabSelected(int tabNum);
}
