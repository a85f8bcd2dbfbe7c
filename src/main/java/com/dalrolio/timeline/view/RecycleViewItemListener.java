/*
 * Callback for a list item's position on a tap or long press.
 */
package com.dalrolio.timeline.view;

public interface RecycleViewItemListener {
    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
