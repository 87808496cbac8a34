package com.obrito.plugin;

/**
 * Told when a rendered alert component's value moves away from, or back to, the server's value.
 */
public interface ComponentListener {

    /**
     * changed is true while the component keyed key differs from what the server holds.
     */
    void onChange(String key, boolean changed);

    /**
     * A component asks to be re-evaluated.
     */
    void onChange(ComponentBinding binding);
}
