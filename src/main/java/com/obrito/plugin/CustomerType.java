/*
 * Two customer categories, OTHER and BUSINESS, in that ordinal order.
 */
package com.obrito.plugin;

public enum CustomerType {
	OTHER,
    BUSINESS;
}
