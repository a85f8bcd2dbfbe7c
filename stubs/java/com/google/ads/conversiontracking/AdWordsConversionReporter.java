package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the AdWords conversion-tracking SDK (not served): records each conversion. */
public class AdWordsConversionReporter {
    /** Each conversion, as [conversionId, label, value, isRepeatable]. */
    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        List<Object> call = Arrays.asList(conversionId, label, value, isRepeatable);
        calls.add(call);
        Log.i("AdWords", call.toString());
    }
}
