/*
 * Lists flow screens with numeric codes and a secured flag; count is five.
 */
package com.obrito.plugin

enum class FlowScreen(@JvmField val code: Int, @JvmField val isSecured: Boolean) {
    ACCOUNT(0, false),
    LOGIN(1, false),
    APPLY(2, false),
    ACCOUNT_SELECT(3, true),
    CREDIT_SCORE(4, true);

    companion object {
        @JvmField
        val count = FlowScreen.values().size
    }
}
