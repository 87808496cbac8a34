package com.obrito.plugin;

/**
 * Formats a reward amount given in cents as currency text, e.g. 2500 as "$25.00".
 */
public final class AmountFormatter {

    private AmountFormatter() {
    }

    public static String format(int cents) {
        return AppUtils.formatCentsAsCurrency(cents);
    }
}
