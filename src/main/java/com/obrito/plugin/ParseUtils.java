package com.obrito.plugin;

/**
 * Lenient number parsing for config values.
 */
public abstract class ParseUtils {

    /**
     * Surrounding spaces are ignored; null, empty or non-numeric text gives 0.
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
