package com.dalrolio.timeline.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A plain divider of the given height in pixels below each row. With hasHead the first row is a
 * header and gets none.
 */
public class DivItemDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final boolean hasHead;
    private final Paint paint = new Paint();

    public DivItemDecoration(int height, boolean hasHead) {
        this.height = height;
        this.hasHead = hasHead;
        paint.setColor(0xFFDDDDDD);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(parent, view)) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                        child.getBottom() + height, paint);
            }
        }
    }

    private boolean hasDivider(RecyclerView parent, View view) {
        return !(hasHead && parent.getChildAdapterPosition(view) == 0);
    }
}
