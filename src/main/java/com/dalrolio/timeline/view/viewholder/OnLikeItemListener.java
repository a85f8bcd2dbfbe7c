/*
 * Callback interface that receives a clicked view, an int likeType and the TimelineItem it belongs
 * to.
 */
package com.dalrolio.timeline.view.viewholder;

import android.view.View;

import com.dalrolio.timeline.model.TimelineItem;

public interface OnLikeItemListener {
    void onItemClick(View view, int likeType, TimelineItem timelineItem);
}
