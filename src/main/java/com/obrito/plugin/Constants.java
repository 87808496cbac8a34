/*
 * Holds the plug-in's shared UTF-8 charset; the class cannot be instantiated.
 */
package com.obrito.plugin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Constants {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private Constants() {
    }
}
