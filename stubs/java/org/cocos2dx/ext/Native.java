package org.cocos2dx.ext;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the game engine's native bridge (the engine is not rebuilt): records each call and the thread it ran on. */
public class Native {
    /** Each call, as [method, thread name, args...]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void nativePostEventLog(String event, String value) { record("nativePostEventLog", event, value); }
    public static void nativePostScreenShotMsg() { record("nativePostScreenShotMsg"); }

    private static void record(String method, Object... args) {
        List<Object> call = new ArrayList<>(Arrays.asList(method, Thread.currentThread().getName()));
        call.addAll(Arrays.asList(args));
        calls.add(call);
        Log.i("Native", call.toString());
    }
}
