package it.partytrack.sdk;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Partytrack ad-tracking SDK (not served): records each event and payment. */
public class Track {
    /** Each call, as [method, args...]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void event(int eventId) { record("event", eventId); }
    public static void payment(String itemName, float price, String currency, int count) {
        record("payment", itemName, price, currency, count);
    }

    private static void record(Object... call) {
        calls.add(Arrays.asList(call));
        Log.i("Track", Arrays.toString(call));
    }
}
