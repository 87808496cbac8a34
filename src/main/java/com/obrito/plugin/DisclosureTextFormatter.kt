package com.obrito.plugin

/**
 * The prequal screen's third disclosure, with its placeholder (the text's key) replaced by the
 * company's name.
 */
object DisclosureTextFormatter {

    @JvmStatic
    fun format(styles: StyleService): String {
        val ref = styles.getRef("apply", "prequal", "ecomDisclosureThree")
        val text = ref.value ?: return ""
        val placeholder = ref.key
        return if (placeholder.isNullOrEmpty()) text else text.replace(placeholder, styles.companyName ?: "")
    }
}
