/*
 * Supplies the credit score tutorial panel's fixed name and icon, plus two style references read
 * once from the StyleService at construction.
 */
package com.obrito.plugin

class CreditScoreTutorial(ss: StyleService) : StyledPanel(ss) {

    private val name = "tutorial credit score"
    private val iconRes = R.drawable.sypi_tutorial_credit_score
    private val titleRef = ss.getRef("tutorials", "creditScore", "title")
    private val subtitleRef = ss.getRef("tutorials", "creditScore", "subtitle")

    override val title: String get() {
        return name
    }

    override val iconResId: Int get() {
        return iconRes
    }

    override val headerRef: FormRef get() {
        return titleRef
    }

    /**
     * The subtitle reference serves as the panel's action text.
     */
    override val actionRef: FormRef get() {
        return subtitleRef
    }
}
