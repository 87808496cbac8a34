package com.obrito.plugin;

/**
 * A view that reports its events to one listener; setting null detaches the previous one.
 */
public interface ListenerView<T> {
    void setListener(T listener);
}
