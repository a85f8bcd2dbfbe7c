package com.dalrolio.timeline.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.dalrolio.chatservice.util.LogUtil;
import com.dalrolio.timeline.manager.TimeLineQuickAction;

import net.londatiga.android.QuickAction;

/**
 * TextView that is its own click listener and shows a QuickAction popup anchored at itself when
 * tapped. TimeLineQuickAction.Factory builds the popup from this view as an ActionItem, reading
 * copyEnable and translateEnable, so setEnable rebuilds it only when a flag changes. The
 * item-click listener is stored apart from the popup and copied into each new one, so it can be
 * set before or after setEnable. Both flags start false, so setEnable(false, false) on a fresh
 * view changes nothing, mAction stays null and taps only log.
 */
public class ActionTextView extends AppCompatTextView implements TimeLineQuickAction.ActionItem, View.OnClickListener {

    private boolean mCopyEnable;
    private boolean mTranslateEnable;
    private QuickAction mAction;
    private QuickAction.OnActionItemClickListener mItemClickListener;

    public ActionTextView(Context context) {
        super(context);
        initView();
    }

    public ActionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * All three constructors call this, so every instance handles its own clicks.
     */
    private void initView() {
        setOnClickListener(this);
    }

    @Override
    public boolean copyEnable() {
        return mCopyEnable;
    }

    @Override
    public boolean translateEnable() {
        return mTranslateEnable;
    }

    @Override
    public void onClick(View v) {
        LogUtil.printVariablesWithFunctionName(2, "chatservice.debug");
        // No popup exists until setEnable has changed a flag.
        if (mAction != null) {
            mAction.show(ActionTextView.this);
        }
    }

    public void setEnable(boolean copyEnable, boolean translateEnable) {
        // Example: with copy on and translate off, setEnable(true, false) is no change and keeps
        // the current popup, while setEnable(true, true) builds a new one.
        boolean changed = copyEnable != mCopyEnable || translateEnable != mTranslateEnable;
        if (changed) {
            this.mCopyEnable = copyEnable;
            this.mTranslateEnable = translateEnable;
            // The factory is handed this view after both flags are set, so the new popup sees the
            // new values.
            mAction = TimeLineQuickAction.Factory.create(getContext(), ActionTextView.this);
            mAction.setOnActionItemClickListener(mItemClickListener);
        }
    }

    public void setOnActionItemClickListener(QuickAction.OnActionItemClickListener listener) {
        this.mItemClickListener = listener;
        // The listener is also applied to the current popup; any popup built later receives it
        // from setEnable.
        if (mAction != null) {
            mAction.setOnActionItemClickListener(mItemClickListener);
        }
    }
}
