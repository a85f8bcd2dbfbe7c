/*
 * Shows timeline posts, choosing a text or an image holder from each item's topic type.
 * getItemViewType maps topic type 1 to text, 2 to image and anything else to text.
 * onCreateViewHolder builds the matching holder, and onBindViewHolder fills it by its viewType
 * field. Each bind also forwards taps and long presses by position to itemListener, and hands the
 * comment listener to the holder.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.TimelineItem;
import com.dalrolio.timeline.view.OnCommentItemListener;
import com.dalrolio.timeline.view.viewholder.BaseTimelineViewHolder;
import com.dalrolio.timeline.view.viewholder.ImageViewHolder;
import com.dalrolio.timeline.view.viewholder.TextViewHolder;

public class TimelineAdapter extends BaseRecycleViewAdapter<TimelineItem, BaseTimelineViewHolder> {
    private Context context;
    private OnCommentItemListener onCommentItemListener;

    @Override
    public BaseTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All view types inflate the same post layout. The holder class decides how that layout is
        // filled.
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_timeline, parent, false);
        BaseTimelineViewHolder viewHolder;
        // Unknown view types fall back to a text holder, the same default getItemViewType uses.
        if(viewType == BaseTimelineViewHolder.TYPE_TEXT){
            viewHolder = new TextViewHolder(context, view);
        }else if(viewType == BaseTimelineViewHolder.TYPE_IMAGE){
            viewHolder = new ImageViewHolder(context, view);
        }else {
            viewHolder = new TextViewHolder(context, view);
        }
        return viewHolder;
    }

    public TimelineAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseTimelineViewHolder holder , final int position) {
        TimelineItem timelineItem = datas.get(position);
        // The switch reads the holder's own viewType field, not the type computed for this
        // position.
        switch (holder.viewType) {
            case BaseTimelineViewHolder.TYPE_TEXT:
                // Each case expects its matching holder class and otherwise calls the base class
                // update with the same item and position.
                if(holder instanceof TextViewHolder) {
                    ((TextViewHolder) holder).update(timelineItem,position);
                }else {
                    holder.update(timelineItem,position);
                }
                break;
            case BaseTimelineViewHolder.TYPE_IMAGE:
                if(holder instanceof ImageViewHolder) {
                    ((ImageViewHolder) holder).update(timelineItem,position);
                }else {
                    holder.update(timelineItem,position);
                }
                break;
            default:
                if(holder instanceof TextViewHolder) {
                    ((TextViewHolder) holder).update(timelineItem,position);
                }else {
                    holder.update(timelineItem,position);
                }
                break;
        }
        // The index reported is the position this row had when it was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                // The long press is consumed, so its release is not also taken as a click.
                return true;
            }
        });
        // Set on every bind, so a recycled holder always gets the listener the adapter holds now.
        holder.setOnCommentItemListener(onCommentItemListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows appear before data is set.
        return datas == null ? 0 : datas.size();
    }
    @Override
    public int getItemViewType(int position) {
        TimelineItem item = datas.get(position);
        // ReleaseBbsActivity sets 1 for text-only posts and 2 for posts with pictures. For
        // example, type 2 gives TYPE_IMAGE, and a type of 0 or 3 gives TYPE_TEXT.
        if(1 == item.getTopicType()){
            return BaseTimelineViewHolder.TYPE_TEXT;
        }
        if(2 == item.getTopicType()){
            return BaseTimelineViewHolder.TYPE_IMAGE;
        }else {
            return BaseTimelineViewHolder.TYPE_TEXT;
        }
    }
    /**
     * Takes effect for rows bound after the call, because onBindViewHolder is where holders
     * receive the listener.
     */
    public void setOnCommentItemListener(OnCommentItemListener onCommentItemListener) {
        this.onCommentItemListener = onCommentItemListener;
    }
}
