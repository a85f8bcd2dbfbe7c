package com.dalrolio.chatservice.controller;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the bridge into the game's native engine, which is not rebuilt here: each call is
 * recorded in {@link #calls} (the method name followed by its arguments) and logged.
 */
public class JniController {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    private static final JniController instance = new JniController();

    public static JniController getInstance() {
        return instance;
    }

    public void excuteJNIVoidMethod(String methodName, Object[] params) {
        Object[] call = new Object[params == null ? 1 : params.length + 1];
        call[0] = methodName;
        if (params != null) {
            System.arraycopy(params, 0, call, 1, params.length);
        }
        calls.add(call);
        Log.d("JniController", Arrays.toString(call));
    }
}
