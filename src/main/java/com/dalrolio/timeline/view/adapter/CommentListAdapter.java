/*
 * Binds each CommentItem in datas to a CommentListViewHolder over the layout_timeline_comment row,
 * and wires row taps through the base class.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.CommentItem;
import com.dalrolio.timeline.view.viewholder.CommentListViewHolder;

/**
 * Comment thread: the opened comment, then its replies, each a comment row without the "more"
 * link.
 */
public class CommentListAdapter extends BaseRecycleViewAdapter<CommentItem, CommentListViewHolder> {
    private Context context;

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CommentListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_timeline_comment, parent, false);
        // Hidden once when the holder is made; since no row here shows it, a recycled view needs
        // no reset on bind.
        view.findViewById(R.id.more_tv).setVisibility(View.GONE);
        return new CommentListViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(CommentListViewHolder viewHolder, final int position) {
        viewHolder.update(datas.get(position));
        // Rebound on each bind so the reported position follows the row's current data.
        reportRowTaps(viewHolder.itemView, position);
    }
}
