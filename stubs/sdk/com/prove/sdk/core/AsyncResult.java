/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.core.AsyncResult, which no registry
 * serves: the outcome of one authentication step, either a value or the failure that ended it.
 * Only the members the plug-in and the other stand-ins use are here.
 */
package com.prove.sdk.core;

public final class AsyncResult<T> {

    private final T value;
    private final Throwable error;

    private AsyncResult(T value, Throwable error) {
        this.value = value;
        this.error = error;
    }

    public static <T> AsyncResult<T> completed(T value) {
        return new AsyncResult<>(value, null);
    }

    public static <T> AsyncResult<T> completedExceptionally(Throwable error) {
        return new AsyncResult<>(null, error);
    }

    public boolean isCompletedExceptionally() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }

    public T getValue() {
        return value;
    }
}
