/*
 * Fills the row's ViewStub with the viewstub_imagebody layout and keeps its image_grid. On each
 * update it adds one ImageView per PhotoInfo of the topic and has ImagerManager load its url into
 * it. initSubView must run before update, as update uses imageGrid.
 */
package com.dalrolio.timeline.view.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.manager.ImagerManager;
import com.dalrolio.timeline.model.PhotoInfo;
import com.dalrolio.timeline.model.TimelineItem;

/**
 * Timeline row of a topic with pictures (topic type 2): the shared row, with the topic's pictures
 * in a grid below the text.
 */
public class ImageViewHolder extends BaseTimelineViewHolder {

    private GridLayout imageGrid;

    public ImageViewHolder(final Context context, View view) {
        super(context, view, TYPE_IMAGE);
    }

    @Override
    public void initSubView(int viewType, ViewStub viewStub) {
        if (viewStub == null) {
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.viewstub_imagebody);
        // A ViewStub can be inflated only once, so this holder sets up its grid a single time.
        imageGrid = (GridLayout) viewStub.inflate().findViewById(R.id.image_grid);
    }

    @Override
    public void update(final TimelineItem timelineItem, int position) {
        super.update(timelineItem, position);
        // A reused holder drops the previous topic's pictures first.
        imageGrid.removeAllViews();
        // A topic without media info keeps an empty grid.
        if (timelineItem.getMediaInfo() == null) {
            return;
        }
        for (PhotoInfo photo : timelineItem.getMediaInfo()) {
            // New views are inflated on each bind, with the grid as parent for layout parameters
            // but not yet attached.
            ImageView imageView = (ImageView) LayoutInflater.from(itemView.getContext())
                    .inflate(R.layout.item_timeline_image, imageGrid, false);
            imageGrid.addView(imageView);
            ImagerManager.getInstance().load(mcontext, 2, photo.url, imageView, 0);
        }
    }
}
