/*
 * Shows a list of users, one row per User in the base adapter's datas, built with the fans row
 * layout. Each bind fills the holder with its user. Taps and long presses are reported by position
 * to itemListener when one is set.
 */
package com.dalrolio.timeline.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrolio.timeline.R;
import com.dalrolio.timeline.model.User;
import com.dalrolio.timeline.view.viewholder.ConnectFlowHolder;

public class ConnectFlowAdapater extends BaseRecycleViewAdapter<User, ConnectFlowHolder> {
    private Context context;

    @Override
    public ConnectFlowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row reuses the fans layout, and a single view type serves every item.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_fans, parent, false);
        return new ConnectFlowHolder(context, view);
    }

    public ConnectFlowAdapater(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ConnectFlowHolder viewHolder, final int position) {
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
