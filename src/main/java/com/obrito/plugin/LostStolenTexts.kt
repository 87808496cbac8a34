/*
 * Resolves the texts for the lost/stolen confirm-recognized screen once at construction, each
 * under the same "lostStolen"/"confirmRecognized" path with its own last key. The style service
 * and its palette are kept alongside them.
 */
package com.obrito.plugin

/**
 * Obtains lost/stolen card report text styles from style service.
 */
class LostStolenTexts(ss: StyleService) {
    val styles: StyleService = ss

    val title: FormRef
    val description: FormRef
    val customerService: FormRef
    val hours: FormRef
    val contactButton: FormRef
    val footer: FormRef
    val logoutButton: FormRef
    val palette: PaletteStyler

    init {
        title = TextLookup.lookupRef(ss, "title")
        description = TextLookup.lookupRef(ss, "description")
        customerService = TextLookup.lookupRef(ss, "customerService")
        hours = TextLookup.lookupRef(ss, "hours")
        contactButton = TextLookup.lookupRef(ss, "contactButton")
        footer = TextLookup.lookupRef(ss, "footer")
        logoutButton = TextLookup.lookupRef(ss, "logoutButton")
        palette = ss.palette
    }

    companion object TextLookup {
        fun lookupRef(ss: StyleService, key: String): FormRef {
            // For example, the key "hours" resolves "lostStolen", "confirmRecognized", "hours".
            val ref = ss.getRef("lostStolen", "confirmRecognized", key)
            return ref
        }
    }

}
