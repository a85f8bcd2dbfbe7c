package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Naver cafe SDK (not served): records each call and keeps the widget's screenshot
 * listener, which a tap on the widget's screenshot button calls.
 */
public class Glink {
    /** Each call, as [method, args...]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();
    /** The listener the widget's screenshot button calls. */
    public static OnWidgetScreenshotClickListener screenshotListener;

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public static void init(Activity activity, String clientId, String clientSecret, int cafeId) {
        record("init", clientId, clientSecret, cafeId);
    }
    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotListener = listener;
        record("setOnWidgetScreenshotClickListener");
    }
    public static void startHome(Activity activity) { record("startHome"); }
    public static void startImageWrite(Activity activity, int menuId, String subject, String text, String imageUri) {
        record("startImageWrite", menuId, subject, text, imageUri);
    }

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
        Log.i("Glink", Arrays.toString(call));
    }
}
