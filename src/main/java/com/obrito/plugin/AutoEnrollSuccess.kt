/*
 * Holds the text references for the auto-enroll success screen, each looked up once at
 * construction under the "shopPoints"/"autoEnrollSuccess" path of the given StyleService and then
 * exposed through read-only getters. Every getter returns the same FormRef on each call, so later
 * changes in the StyleService are not picked up.
 */
package com.obrito.plugin

internal class AutoEnrollSuccess(val strings: StyleService) {
    companion object AutoEnrollRefs {
        /**
         * Resolves one entry by name under the fixed "shopPoints"/"autoEnrollSuccess" prefix.
         */
        fun lookupRef(state: StyleService, name: String): FormRef {
            val ref = state.getRef("shopPoints", "autoEnrollSuccess", name)
            return ref
        }
    }

    private val titleRef: FormRef = lookupRef(strings, "title")
    private val descriptionRef: FormRef = lookupRef(strings, "description")
    private val disclaimer1Ref: FormRef = lookupRef(strings, "disclaimer1")
    private val disclaimer2Ref: FormRef = lookupRef(strings, "disclaimer2")
    private val disclaimer3Ref: FormRef = lookupRef(strings, "disclaimer3")
    private val doneButtonRef: FormRef = lookupRef(strings, "doneButton")
    private val palette: PaletteStyler = strings.palette

    val title: FormRef
        get() = titleRef

    val description: FormRef
        get() = descriptionRef

    val disclaimer1: FormRef
        get() = disclaimer1Ref

    val disclaimer2: FormRef
        get() = disclaimer2Ref

    val disclaimer3: FormRef
        get() = disclaimer3Ref

    val doneButton: FormRef
        get() = doneButtonRef
}
