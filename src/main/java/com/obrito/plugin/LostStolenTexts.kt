package com.obrito.plugin

/**
 * Obtains lost/stolen card report text styles from style service.
 */
class LostStolenTexts(ss: StyleService) {
    val styles: StyleService = ss

    val title: TextBinding
    val description: TextBinding
    val customerService: TextBinding
    val hours: TextBinding
    val contactButton: TextBinding
    val footer: TextBinding
    val logoutButton: TextBinding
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

    /**
     * Every key is read under "lostStolen" and "confirmRecognized"; for example, "title" resolves
     * to lostStolen, confirmRecognized, title.
     */
    companion object TextLookup {
        fun lookupRef(ss: StyleService, key: String): TextBinding {
            val ref = ss.getRef("lostStolen", "confirmRecognized", key)
            return ref
        }
    }

}
