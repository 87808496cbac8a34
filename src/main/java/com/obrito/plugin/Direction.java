/*
 * Two-value enum; getAll returns a new array of IN then OUT on each call.
 */
package com.obrito.plugin;

public enum Direction {
    IN,
    OUT;

    Direction() {
    }

    public static final Direction[] getAll() {
        return new Direction[]{IN, OUT};
    }
}
