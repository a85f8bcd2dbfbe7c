package com.dalrolio.timeline;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.rules.ExternalResource;

/**
 * Closes every window the test left open (screens, dialogs, popups) when it ends. Their listeners
 * stay, as in the app, so answers may still reach them later; without a window they lay nothing
 * out in the next test, or in Robolectric's set-up for it.
 */
public class Screens extends ExternalResource {
    @Override
    protected void after() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View root : windows.getWindowViews()) {
            windows.removeView(root, true);
        }
    }
}
