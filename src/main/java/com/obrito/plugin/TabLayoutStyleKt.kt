/*
 * Colours a TabLayout from a PaletteStyler. It uses the accent colour for unselected tab text and
 * the indicator and the onBackground colour for selected text.
 */
package com.obrito.plugin

import com.google.android.material.tabs.TabLayout

fun PaletteStyler.applyTabStyle(tabLayout: TabLayout) {
    tabLayout.setBackgroundColor(backgroundColor())
    tabLayout.setTabTextColors(accentColor(), onBackgroundColor())
    tabLayout.setSelectedTabIndicatorColor(accentColor())
}
