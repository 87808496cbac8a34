/*
 * Gives StyledPanel the lost-or-stolen tutorial's fixed title and drawable, plus two refs looked
 * up once under "tutorials"/"reportLostStolen".
 */
package com.obrito.plugin

import androidx.annotation.DrawableRes

class ReportLostStolenTutorial(
    state: StyleService
) : StyledPanel(state) {
    private val tutorialName: String = "tutorial lost or stolen card"

    @DrawableRes
    private val imageRes: Int = R.drawable.sypi_tutorial_report

    private val titleRef: FormRef = state.getRef("tutorials", "reportLostStolen", "title")

    private val subtitleRef: FormRef = state.getRef("tutorials", "reportLostStolen", "subtitle")

    override val title: String
        get() = tutorialName

    @get:DrawableRes
    override val iconResId: Int
        get() = imageRes

    /**
     * The panel's actionRef is the "title" entry and its headerRef is the "subtitle" entry.
     */
    override val actionRef: FormRef
        get() = titleRef

    override val headerRef: FormRef
        get() = subtitleRef
}
