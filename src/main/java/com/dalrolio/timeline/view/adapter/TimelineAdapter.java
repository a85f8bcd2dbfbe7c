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

/**
 * Timeline feed. Topic type 1 rows use TextViewHolder and type 2 rows use ImageViewHolder.
 */
public class TimelineAdapter extends BaseRecycleViewAdapter<TimelineItem, BaseTimelineViewHolder> {
    private Context context;
    private OnCommentItemListener onCommentItemListener;

    @Override
    public BaseTimelineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder kinds share one layout. Only the holder class differs.
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_timeline, parent, false);
        BaseTimelineViewHolder viewHolder;
        if(viewType == 1){
            viewHolder = new TextViewHolder(context, view);
        }else if(viewType == 2){
            viewHolder = new ImageViewHolder(context, view);
        }else {
            // Unknown view types are shown as text rows.
            viewHolder = new TextViewHolder(context, view);
        }
        return viewHolder;
    }

    public TimelineAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseTimelineViewHolder holder , final int position) {
        BaseTimelineViewHolder viewHolder = holder;
        TimelineItem timelineItem = datas.get(position);
        // Each case calls the subclass update when the holder has the expected class. Otherwise it
        // falls back to the base update.
        switch (viewHolder.viewType) {
            case 1:
                if(holder instanceof TextViewHolder) {
                    ((TextViewHolder) holder).update(timelineItem,position);
                }else {
                    holder.update(timelineItem,position);
                }
                break;
            case 2:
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
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                // The long press is consumed, so its release is not also taken as a click.
                return true;
            }
        });
        // The comment listener is set again on every bind, so recycled holders pick up the current
        // one.
        viewHolder.setOnCommentItemListener(onCommentItemListener);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Any topic type other than 1 or 2 is shown as text. This matches the 1 and 2 values that
        // ReleaseBbsActivity sets.
        TimelineItem item = datas.get(position);
        int itemType;
        if(1 == item.getTopicType()){
            itemType = 1;
            return itemType;
        }
        if(2 == item.getTopicType()){
            itemType =2;
            return itemType;
        }else {
            itemType = 1;
            return itemType;
        }
    }
    /**
     * Set this before the list binds. Rows that are already bound keep the old listener until they
     * are bound again.
     */
    public void setOnCommentItemListener(OnCommentItemListener onCommentItemListener) {
        this.onCommentItemListener = onCommentItemListener;
    }
}
