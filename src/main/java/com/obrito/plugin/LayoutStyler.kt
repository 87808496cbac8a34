/*
 * Paints a fullscreen dialog layout's background and toolbar from the style service's palette.
 */
package com.obrito.plugin

class LayoutStyler(private val styleService: StyleService) {
    fun applyLayout(layout: FullscreenDialogLayout) {
        styleService.palette.setSurfaceBackground(layout)
        styleService.palette.styleToolbar(layout.toolbar)
    }
}
