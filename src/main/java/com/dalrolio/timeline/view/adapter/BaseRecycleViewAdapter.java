package com.dalrolio.timeline.view.adapter;

import android.support.v7.widget.RecyclerView;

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
}
