package com.nanigans.android.sdk;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Nanigans ad-tracking SDK (not served): records each purchase. */
public class NanigansEventManager {
    private static final NanigansEventManager instance = new NanigansEventManager();
    /** Each purchase, as ["trackPurchase", value, sku, quantity]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static NanigansEventManager getInstance() {
        return instance;
    }

    public void trackPurchase(float value, String sku, double quantity) {
        List<Object> call = Arrays.asList("trackPurchase", value, sku, quantity);
        calls.add(call);
        Log.i("Nanigans", call.toString());
    }
}
