package org.hcg.IF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host game's main activity (the game and its engine are not rebuilt): it is the
 * current instance once created, runs GL-thread work on one plain worker thread named "GLThread",
 * and holds a billing stand-in that answers no purchases.
 */
public class IF extends Activity {
    private static IF instance;
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    public Payment m_payment = new Payment();

    public static IF getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /** Runs the task on the engine's GL thread, one task after another. */
    public void runOnGLThread(Runnable task) {
        glThread.execute(task);
    }

    /** Stand-in for the game's billing: it never reports a purchase, so nothing is ever paid. */
    public static class Payment {
        /** Each query, as [method, asked on the UI thread, purchases answered]. */
        public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

        public List<String> queryPurchaseOrder() {
            List<String> purchases = Collections.emptyList();
            List<Object> call = Arrays.asList("queryPurchaseOrder", Looper.myLooper() == Looper.getMainLooper(), purchases);
            calls.add(call);
            Log.i("Payment", call.toString());
            return purchases;
        }
    }
}
