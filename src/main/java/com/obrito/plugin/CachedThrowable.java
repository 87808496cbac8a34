/*
 * Supplies one shared exception with an empty stack trace, except during test runs, when each call
 * returns a new instance.
 */
package com.obrito.plugin;

/**
 * Optimization for stackless exception.
 */
public final class CachedThrowable extends StacklessException
{
    public static final CachedThrowable CACHED_INSTANCE = new CachedThrowable();

    static
    {
        CACHED_INSTANCE.setStackTrace(EMPTY_STACK_TRACE);
    }

    public static CachedThrowable getInstance()
    {
        return IS_TEST_RUN ? new CachedThrowable() : CACHED_INSTANCE;
    }
}
