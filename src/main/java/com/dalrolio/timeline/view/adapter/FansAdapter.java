/*
 * Lists users in rows built by FansViewHolder, with a mode number fixed at construction and passed
 * to every holder. Each bind fills the holder with its User and forwards taps and long presses by
 * position to itemListener. The mode takes effect through the holder, since the row layout is the
 * same in every branch.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.viewholder.FansViewHolder;

public class FansAdapter extends BaseRecycleViewAdapter<User, FansViewHolder> {
    private Context context;
    /**
     * Mode passed to each FansViewHolder. It is public, but holders already built keep the value
     * they were given.
     */
    public int mtype;

    /**
     * Holds the view inflated by the most recent onCreateViewHolder call.
     */
    View view;
    @Override
    public FansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Modes 1 to 4 all inflate the same fans layout, so only the holder's use of mtype differs
        // between them.
        if (mtype == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans, parent, false);
        } else if (mtype == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans, parent, false);
        }
        else if (mtype == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans, parent, false);
        }else if (mtype == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans, parent, false);
        }
        return new FansViewHolder(context, view, mtype);
    }

    public FansAdapter(Context context, int mtype) {
        this.context = context;
        this.mtype = mtype;
    }

    @Override
    public void onBindViewHolder(FansViewHolder viewHolder, final int position) {
        final User user = datas.get(position);
        // The holder is refilled on each bind, so a recycled row shows the user at its new
        // position.
        viewHolder.update(user);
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
