/*
 * Declares an empty interface with no methods, usable as a type tag.
 */
package com.obrito.plugin;

public interface Marker {}
