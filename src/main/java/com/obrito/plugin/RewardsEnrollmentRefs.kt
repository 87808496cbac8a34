/*
 * Holds the style references for the shop-with-points auto-enroll confirmation screen, plus the
 * session palette. Each reference is looked up by key when the object is built.
 */
package com.obrito.plugin

class RewardsEnrollmentRefs(val sessionState: StyleService) {
    val cardText1Ref: FormRef = getShopPointsRef(this.sessionState, "cardText1")
    val cardText2Ref: FormRef = getShopPointsRef(this.sessionState, "cardText2")
    val cardText3Ref: FormRef = getShopPointsRef(this.sessionState, "cardText3")
    val exampleTitleRef: FormRef = getShopPointsRef(this.sessionState, "exampleTitle")
    val exampleSubtitleRef: FormRef = getShopPointsRef(this.sessionState, "exampleSubtitle")
    val exampleText1Ref: FormRef = getShopPointsRef(this.sessionState, "exampleText1")
    val exampleText2Ref: FormRef = getShopPointsRef(this.sessionState, "exampleText2")
    val exampleText3Ref: FormRef = getShopPointsRef(this.sessionState, "exampleText3")
    val enrollButtonRef: FormRef = getShopPointsRef(this.sessionState, "enrollButton")
    val cancelButtonRef: FormRef = getShopPointsRef(this.sessionState, "cancelButton")
    val palette: PaletteStyler = this.sessionState.palette

    companion object {

        /**
         * Fixes the first two path parts, so "enrollButton" resolves as getRef("shopPoints",
         * "autoEnrollConfirmation", "enrollButton"). Because it lives in the companion, it can be
         * called without an instance.
         */
        fun getShopPointsRef(ss: StyleService, key: String): FormRef {
            return ss.getRef("shopPoints", "autoEnrollConfirmation", key)
        }
    }
}
