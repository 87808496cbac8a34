package com.obrito.plugin;

/**
 * Host callback of an asynchronous plug-in call: exactly one of the two methods runs, on the UI
 * thread.
 */
public interface SyfCallback<T> {

    void onComplete(T result);

    void onFailure(Exception exception);
}
