package com.obrito.plugin;

/**
 * A screen that wants to know when back leaves it. The history service calls onBack, which runs
 * the back hook the screen implements (BackHooks).
 */
public interface BackHandler extends BackHooks {
}
