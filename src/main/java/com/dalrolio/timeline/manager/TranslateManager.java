/*
 * Process-wide front end for translation that caches results and merges concurrent requests for
 * the same text and target language. Each call builds a Translate.Entry. A cached Result is
 * delivered without a request; otherwise the caller's listener joins that entry's list in mPending
 * under mPendingLock, and only the first caller triggers a network call. ListenerWrapper receives
 * the outcome, stores successes in mCache, takes the pending list out and replays the outcome to
 * every waiting listener on mHandler.
 */
package com.dalrolio.timeline.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TranslateManager{
    private static final String TAG = "TranslateManager";
    private static final String URL = "https://translate.example/api/v2";

    private static volatile TranslateManager sInstance = null;
    /**
     * Concurrent map because it is written from whichever thread delivers a result and read by
     * callers. Only successes go in, and nothing in this class removes them.
     */
    private ConcurrentHashMap<Translate.Entry, Translate.Result> mCache;
    /**
     * Maps an entry to the listeners waiting on its in-flight request; guarded by mPendingLock. A
     * key present here means a request is already out.
     */
    private HashMap<Translate.Entry, List<Translate.Listener>> mPending;
    private Object mPendingLock = new Object();
    private Translate mTranslate;
    /**
     * Bound to the looper of the thread that first calls getInstance; every listener callback from
     * this class is posted to it.
     */
    private Handler mHandler;

    public static TranslateManager getInstance(){
        if(sInstance == null){
            synchronized (TranslateManager.class){
                if(sInstance == null){
                    sInstance = new TranslateManager();
                }
            }
        }

        return sInstance;
    }

    private TranslateManager(){
        this.mHandler = new Handler(Looper.myLooper());
        // The system property timeline.translate.url overrides the endpoint; otherwise URL is
        // used.
        this.mTranslate = Translate.Factory.create(System.getProperty("timeline.translate.url", URL));
        this.mCache = new ConcurrentHashMap<Translate.Entry, Translate.Result>();
        this.mPending = new HashMap<Translate.Entry, List<Translate.Listener>>();
    }

    public Translate.Result getTranslate(String text, String dstLang){
        return getTranslate(text, "", dstLang);
    }


    /**
     * Cache-only lookup that returns null until the entry has been translated; srcLang does not
     * affect the match because Entry equality ignores it.
     */
    public Translate.Result getTranslate(String text, String srcLang, String dstLang){
        Translate.Entry entry = new Translate.Entry(text, srcLang, dstLang);
        return mCache.get(entry);
    }

    public void translate(String text, String dstLang, Translate.Listener listener){
        translate(text, "", dstLang, listener);
    }

    public void translate(String text, String srcLang, String dstLang, final Translate.Listener listener){
        final Translate.Entry entry = new Translate.Entry(text, srcLang, dstLang);
        // A hit is still posted rather than called directly, so the listener runs after this
        // method returns, on mHandler's thread.
        if(mCache.containsKey(entry)){
            final Translate.Result result = mCache.get(entry);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTranslateComplete(entry, result);
                    }
                }
            });

        } else {
            translate(entry, listener);
        }
    }

    /**
     * Skips the cache check, so a direct call can start a request for an entry that is already
     * cached.
     */
    public void translate(final Translate.Entry entry, final Translate.Listener listener){
        Log.e(TAG, "translate cache size:" + mCache.size() + ", pending size:" + mPending.size());

        List<Translate.Listener> listeners  = null;
        boolean pending = false;
        synchronized (mPendingLock){
            if(mPending.containsKey(entry)){
                pending = true;
                listeners = mPending.get(entry);

            } else {
                listeners = new ArrayList<Translate.Listener>();
            }

            // A null listener still starts the request but is not queued to be called.
            if(listener != null){
                listeners.add(listener);
            }
            mPending.put(entry, listeners);
        }

        // only the first request for an entry goes out; later listeners wait on it
        if(!pending){
            mTranslate.translate(entry, new ListenerWrapper());
        }
    }

    private class ListenerWrapper implements Translate.Listener {

        @Override
        public void onTranslateComplete(final Translate.Entry entry, final Translate.Result result) {
            // Caching before taking out the pending list closes the gap in which a caller of the
            // text overloads would find neither a cached result nor a pending request and send a
            // duplicate.
            mCache.put(entry, result);

            final List<Translate.Listener> listeners;
            synchronized (mPendingLock){
                // Removing under the lock means a later caller cannot join a list that has already
                // been taken for replay.
                listeners = mPending.remove(entry);
            }

            if(listeners != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(Translate.Listener listener : listeners){
                            listener.onTranslateComplete(entry, result);
                        }
                    }
                });
            }
        }

        @Override
        public void onTranslateError(final Translate.Entry entry) {
            // Errors are not cached, so the next request for this entry goes out again.
            final List<Translate.Listener> listeners;
            synchronized (mPendingLock){
                listeners = mPending.remove(entry);
            }

            if(listeners != null){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(Translate.Listener listener : listeners){
                            listener.onTranslateError(entry);
                        }
                    }
                });
            }
        }
    }
}
