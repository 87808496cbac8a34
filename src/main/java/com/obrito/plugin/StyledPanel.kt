/*
 * Base for styled panels: subclasses supply the header ref, title, action ref and icon resource,
 * and the palette is read from the style service at construction.
 */
package com.obrito.plugin

abstract class StyledPanel(
    styleService: StyleService
) {
    val palette: PaletteStyler = styleService.palette
    abstract val headerRef: FormRef
    abstract val title: String
    abstract val actionRef: FormRef
    abstract val iconResId: Int
}
