package com.dalrolio.timeline.widget.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder that opens MultiImageSelectorActivity for a result; the chosen file paths come back as
 * the string list extra MultiImageSelectorActivity.EXTRA_RESULT ("select_result").
 */
public class MultiImageSelector {
    private boolean showCamera;
    private int count = 9;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /**
     * The most pictures that may be chosen.
     */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /**
     * Several pictures, up to count, may be chosen. That is the picker's only mode (callers that
     * do not call this also pass the free slots to count), so this just states the intent.
     */
    public MultiImageSelector multi() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
