/*
 * Lists four input modes; the enum attaches no behaviour to them.
 */
package com.obrito.plugin;

public enum InputMode {
    AUTO,
    TEXT,
    BYTE,
    NUMERIC;
}
