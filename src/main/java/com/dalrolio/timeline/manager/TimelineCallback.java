package com.dalrolio.timeline.manager;

/**
 * Outcome of one microblog request, called on the main thread: onSuccess or onFailed, then
 * onFinish.
 */
public interface TimelineCallback {
    void onSuccess(String bodyJson);

    void onFailed(int code, String msgJson);

    void onFinish();
}
