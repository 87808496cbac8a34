/*
 * Resolves once, at construction, the form reference for each element of the shop points redeem
 * card, all under the shopPoints, summary, redeemCard path. The StyleService palette is exposed
 * alongside them.
 */
package com.obrito.plugin

/**
 * Style references for the shop points redeem card
 */
internal class ShopPointsStyleRefs(styleService: StyleService) {
    val title = getRef(styleService, "title")
    val subtitle = getRef(styleService, "subtitle")
    val fieldPlaceholder = getRef(styleService, "fieldPlaceholder")
    val fieldDescription = getRef(styleService, "fieldDescription")
    val fieldError = getRef(styleService, "fieldError")
    val redeemButton = getRef(styleService, "redeemButton")
    val autoRedeem = getRef(styleService, "autoRedeem")
    val autoRedeemOn = getRef(styleService, "autoRedeemOn")
    val autoRedeemOff = getRef(styleService, "autoRedeemOff")
    val enrollButton = getRef(styleService, "enrollButton")
    val unenrollButton = getRef(styleService, "unenrollButton")
    val palette: PaletteStyler = styleService.palette


    companion object RefFactory {
        /**
         * Builds the four-part path; for example "title" becomes shopPoints, summary, redeemCard,
         * title.
         */
        fun getRef(styleService: StyleService, ref: String): FormRef
                = styleService.getRef("shopPoints", "summary", "redeemCard", ref)
    }
}
