/*
 * Holds a static helper, callable from Java, that passes a tab layout to the palette's tab
 * styling; the class keeps no state.
 */
package com.obrito.plugin

import com.google.android.material.tabs.TabLayout

abstract class TabLayoutStyler {
    companion object {
        @JvmStatic
        fun applyPaletteToTabs(syfPalette: PaletteStyler, tabLayout: TabLayout) {
            syfPalette.applyTabStyle(tabLayout)
        }
    }

}
