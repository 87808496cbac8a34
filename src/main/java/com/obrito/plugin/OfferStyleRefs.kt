/*
 * Resolves the style refs for the shop-with-points cancel-enrollment success screen, one for each
 * key, from the style service given at construction.
 */
package com.obrito.plugin

class OfferStyleRefs(ss: StyleService) {
    val styleService = ss
    val titleRef = createRef(ss, "title")
    val descriptionRef = createRef(ss, "description")
    val disclaimer1Ref = createRef(ss, "disclaimer1")
    val disclaimer2Ref = createRef(ss, "disclaimer2")
    val doneButtonRef = createRef(ss, "doneButton")
    private val palette: PaletteStyler = ss.palette

    companion object {
        /**
         * Every ref sits under shopPoints then cancelEnrollmentSuccess, so only the last key
         * differs.
         */
        fun createRef(ss: StyleService, key: String): FormRef {
            return ss.getRef("shopPoints", "cancelEnrollmentSuccess", key)
        }
    }
}
