package com.obrito.plugin;

/**
 * Chooses which activity entries a query returns; a null filter stands for every entry.
 */
public interface AccountFilter {
    boolean accept(PluginMarker item);
}
