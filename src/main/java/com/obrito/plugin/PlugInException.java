/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package com.obrito.plugin;

public class PlugInException extends Exception {


    public PlugInException(String message) {
        super(message);
    }

    /**
     * Reuses the cause's message as its own.
     */
    public PlugInException(Throwable e) {
        super(e.getMessage(), e);
    }
}
