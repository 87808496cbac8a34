/*
 * Resolves a fixed set of form references from the style service once, in the constructor, through
 * the companion's ref helper. Four of the refs, the three state flags and the palette fulfil the
 * transaction card's style source contract. The remaining refs are plain properties that the
 * summary screen's views read directly.
 */
package com.obrito.plugin

import com.obrito.plugin.coreviews.TransactionCardView

/**
 * Strings and palette for the lost/stolen summary screen. Every string is looked up in the style
 * sheet under `lostStolen` / `summary` by its key.
 */
class ActivityCardStrings(override val ss: StyleService) : TransactionCardView.CardStyleSource {

    /**
     * All three flags start false and nothing in this class changes them, so whoever drives the
     * card must set them.
     */
    override var isLoading: Boolean = false
    override var isEmpty:   Boolean = false
    override var isFailed:  Boolean = false

    override val activityTitle: FormRef
    override val activityEmpty: FormRef
    override val activityError: FormRef
    override val refreshButton: FormRef

    val screenTitle: FormRef
    val header: FormRef
    val freezeTitle: FormRef
    val freezeSubtitle: FormRef
    val transactionTitle: FormRef
    val yesButton: FormRef
    val noButton: FormRef
    val footerTitle: FormRef
    val footerSubtitle1: FormRef
    val footerDescription1: FormRef
    val footerSubtitle2: FormRef
    val footerDescription2: FormRef
    val footerSubtitle3: FormRef
    val footerDescription3: FormRef
    val submitButton: FormRef
    val alertTitle: FormRef
    val alertDescription: FormRef
    val alertConfirm: FormRef

    /**
     * Property initializers and the init block run in declaration order, so palette is read from
     * ss before any ref is resolved; it comes straight from the service, not through ref.
     */
    override val palette = ss.palette

    /**
     * Each key matches its property name exactly, so renaming a property without changing its key
     * string, or the reverse, silently points the field at another style sheet entry.
     */
    init {
        activityTitle    = ref(ss, "activityTitle")
        activityEmpty    = ref(ss, "activityEmpty")
        activityError    = ref(ss, "activityError")
        refreshButton    = ref(ss, "refreshButton")
        screenTitle           = ref(ss, "screenTitle")
        header           = ref(ss, "header")
        freezeTitle      = ref(ss, "freezeTitle")
        freezeSubtitle   = ref(ss, "freezeSubtitle")
        transactionTitle = ref(ss, "transactionTitle")
        yesButton        = ref(ss, "yesButton")
        noButton         = ref(ss, "noButton")
        footerTitle      = ref(ss, "footerTitle")
        footerSubtitle1  = ref(ss, "footerSubtitle1")
        footerDescription1 = ref(ss, "footerDescription1")
        footerSubtitle2  = ref(ss, "footerSubtitle2")
        footerDescription2 = ref(ss, "footerDescription2")
        footerSubtitle3  = ref(ss, "footerSubtitle3")
        footerDescription3 = ref(ss, "footerDescription3")
        submitButton     = ref(ss, "submitButton")
        alertTitle       = ref(ss, "alertTitle")
        alertDescription = ref(ss, "alertDescription")
        alertConfirm     = ref(ss, "alertConfirm")
    }

    companion object {
        /**
         * All keys share the same two leading path segments, so moving this screen within the
         * style sheet only needs a change here.
         */
        fun ref(ss: StyleService, key: String): FormRef = ss.getRef("lostStolen", "summary", key)
    }
}
