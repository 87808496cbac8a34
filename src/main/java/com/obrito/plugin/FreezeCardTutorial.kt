/*
 * Supplies StyledPanel with the freeze-card tutorial's name, image and text references; the action
 * text reuses the tutorial title and the header uses its subtitle.
 */
package com.obrito.plugin

import androidx.annotation.DrawableRes

class FreezeCardTutorial(ss: StyleService) : StyledPanel(ss) {
    private val tutorialName: String = "tutorial freeze card"

    @DrawableRes
    private val imageRes: Int = R.drawable.sypi_tutorial_freeze_card

    override val title get() = tutorialName

    override val iconResId get() = imageRes

    override val actionRef: FormRef get() = titleRef

    override val headerRef: FormRef get() = subtitleRef

    private val titleRef = ss.getRef("tutorials", "freezeCard", "title")
    private val subtitleRef = ss.getRef("tutorials", "freezeCard", "subtitle")
}
