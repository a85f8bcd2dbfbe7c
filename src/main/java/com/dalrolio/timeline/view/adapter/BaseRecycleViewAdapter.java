package com.dalrolio.timeline.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrolio.timeline.view.RecycleViewItemListener;

import java.util.List;

/**
 * Base of the list adapters: holds the rows' data and the listener the subclasses report row taps
 * to. setDatas keeps the given list itself, so callers may add to getDatas() and notify.
 */
public abstract class BaseRecycleViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> datas;
    protected RecycleViewItemListener itemListener;

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setItemListener(RecycleViewItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Reports a tap and a long press on the row at position to itemListener. The long press is
     * consumed, so its release is not also taken as a tap.
     */
    protected void reportRowTaps(View itemView, final int position) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(position);
                }
                return true;
            }
        });
    }
}
