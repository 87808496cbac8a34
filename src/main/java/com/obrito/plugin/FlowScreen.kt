package com.obrito.plugin

/**
 * code equals each constant's ordinal. Only ACCOUNT_SELECT and CREDIT_SCORE are secured.
 */
enum class FlowScreen(val code: Int, val isSecured: Boolean) {
    ACCOUNT(0, false),
    LOGIN(1, false),
    APPLY(2, false),
    ACCOUNT_SELECT(3, true),
    CREDIT_SCORE(4, true);

    companion object {
        /**
         * Five, one per constant.
         */
        val count = FlowScreen.values().size
    }
}
