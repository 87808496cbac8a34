package com.obrito.plugin;

/**
 * The Data Matrix symbol shape TextCompactor may pick: any, square only or rectangle only.
 */
public enum EncodeHint {
    FORCE_NONE,
    FORCE_SQUARE,
    FORCE_RECTANGLE
}
