/*
 * Callback for one asynchronous result: OnSuccess with a value, or OnFailed.
 */
package com.dalrolio.timeline.view;

public interface IDataChange<T> {

    public void OnSuccess(T t);

    public void OnFailed();
}
