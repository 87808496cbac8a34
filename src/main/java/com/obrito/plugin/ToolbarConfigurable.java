package com.obrito.plugin;

/**
 * Allows customizing toolbar content
 */
public interface ToolbarConfigurable {

    /**
     * Implementations set their screen's title or actions on the given control.
     */
    void configureToolbar(ToolbarControl config);
}
