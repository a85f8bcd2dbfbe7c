/*
 * Callback receiving the clicked view, its position and timeline item.
 */
package com.dalrolio.timeline.view;

import android.view.View;

import com.dalrolio.timeline.model.TimelineItem;

public interface OnCommentItemListener {
    void onItemClick(View view, int position, TimelineItem timelineItem);
}
