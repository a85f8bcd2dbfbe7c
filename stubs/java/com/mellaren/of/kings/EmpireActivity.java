package com.mellaren.of.kings;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the host game's activity and its Firebase analytics hook (not rebuilt): records each event name. */
public class EmpireActivity {
    /** Each event name posted, in order. */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void postFirebaseAnalyticsEvents(String event) {
        events.add(event);
        Log.i("EmpireActivity", "postFirebaseAnalyticsEvents " + event);
    }
}
