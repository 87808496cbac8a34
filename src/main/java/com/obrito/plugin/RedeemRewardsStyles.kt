/*
 * Resolves the style refs for the redeem-success screen. Most come from shopPoints/redeemSuccess
 * through getSuccessRef, while the three disclaimers come from shopPoints/redeemConfirmation.
 * screenTitle is resolved but kept private, and the palette is taken directly from the service.
 */
package com.obrito.plugin

class RedeemRewardsStyles(val styleService:StyleService) {

    private val screenTitle = getSuccessRef(styleService, "screenTitle")
    val title = getSuccessRef(styleService, "title")
    val amount = getSuccessRef(styleService, "amount")
    val description = getSuccessRef(styleService, "description")
    val disclaimer1 = styleService.getRef("shopPoints", "redeemConfirmation", "disclaimer1")
    val disclaimer2 = styleService.getRef("shopPoints", "redeemConfirmation", "disclaimer2")
    val disclaimer3 = styleService.getRef("shopPoints", "redeemConfirmation", "disclaimer3")
    val doneButton = getSuccessRef(styleService, "doneButton")

    val palette = styleService.palette

    companion object {
        fun getSuccessRef(ss: StyleService, key: String) = ss.getRef("shopPoints", "redeemSuccess", key)
    }
}
