/*
 * Abstract checked exception whose fillInStackTrace returns null without recording anything, so
 * subclasses skip stack capture. IS_TEST_RUN is true when the Surefire test class-path property is
 * set.
 */
package com.obrito.plugin;

public abstract class StacklessException
    extends Exception {

    public static final boolean IS_TEST_RUN = System.getProperty("surefire.test.class.path") != null;

    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    @Override
    public final Throwable fillInStackTrace() {
        return null;
    }
}
