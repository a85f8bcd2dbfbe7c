/*
 * Copies a string to the system clipboard as a plain-text clip labelled "text", replacing the
 * current clip.
 */
package com.dalrolio.timeline.manager;

import android.content.ClipData;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardManager {

    public static void copy(Context context, String text) {
        // The platform class is fully qualified because this class has the same simple name.
        android.content.ClipboardManager clipboard =
                (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
