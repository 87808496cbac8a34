/*
 * Empty abstract base type with no members; subclasses inherit only the type itself.
 */
package com.obrito.plugin;

public abstract class AbstractFeature {}
