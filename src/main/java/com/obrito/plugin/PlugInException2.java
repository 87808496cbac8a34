package com.obrito.plugin;

/**
 * Checked exception whose constructors mirror Exception's: no detail, a message only, or a cause
 * only.
 */
public final class PlugInException2 extends Exception
{
    /**
     * Constructs and defines an Exception with no message
     */
    public PlugInException2()
    {
        super();
    }

    /**
     * Constructs and defines an Exception with the specified message
     *
     * @param message string message to include in exception
     */

    public PlugInException2(String message)
    {
        super(message);
    }

    /**
     * Constructs and defines an Exception with the specified separate exception
     *
     * @param ex additional exception to include in exception
     */

    public PlugInException2(Throwable ex)
    {
        super(ex);
    }
}
