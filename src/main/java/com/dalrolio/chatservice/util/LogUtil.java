package com.dalrolio.chatservice.util;

import android.util.Log;

/**
 * Debug logging.
 */
public class LogUtil {

    /**
     * Logs the calling class and method at the given priority (Log.VERBOSE .. Log.ASSERT) under tag.
     */
    public static void printVariablesWithFunctionName(int level, String tag) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.println(level, tag, caller.getClassName() + "." + caller.getMethodName());
    }
}
