/*
 * Lists a post's comments, one row per CommentItem in the base adapter's datas. Each row is a
 * text-comment holder filled with its item on bind. Taps and long presses are reported by position
 * to itemListener when one is set.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.viewholder.CommentTextViewHolder;

public class CommentAdapter extends BaseRecycleViewAdapter<CommentItem, CommentTextViewHolder> {
    private Context context;

    @Override
    public CommentTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_timeline_comment, parent, false);
        // There is one view type, so every row is built as a text comment holder from the same
        // layout.
        return new CommentTextViewHolder(context, view, CommentTextViewHolder.TYPE_TEXT);
    }

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(CommentTextViewHolder viewHolder, final int position) {
        // The holder is refilled on each bind, so a recycled row always shows the item at its new
        // position.
        final CommentItem commentItem = datas.get(position);
        viewHolder.update(commentItem);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The index reported is the position this row had when it was last bound.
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
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows appear before data is set.
        return datas == null ? 0 : datas.size();
    }
}
