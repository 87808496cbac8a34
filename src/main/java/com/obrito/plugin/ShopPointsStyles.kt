/*
 * Resolves the shop-now card's style entries once at construction, each under shopPoints, summary,
 * shopNowCard plus its key, and also exposes the palette.
 */
package com.obrito.plugin

internal class ShopPointsStyles(val styles: StyleService) {

    val title: FormRef = createRef(styles, "title")

    val subtitle: FormRef = createRef(styles, "subtitle")

    val shopButton: FormRef = createRef(styles, "shopButton")

    val footer: FormRef = createRef(styles, "footer")

    val palette: PaletteStyler = styles.palette

    companion object {
        fun createRef(styleService: StyleService, key: String): FormRef {
            return styleService.getRef("shopPoints", "summary", "shopNowCard", key)
        }
    }
}
