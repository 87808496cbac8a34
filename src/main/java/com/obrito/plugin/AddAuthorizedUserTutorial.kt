/*
 * Supplies a styled tutorial panel with a fixed title and icon, taking its action and header text
 * from the tutorials/addAuthorizedUser style entries.
 */
package com.obrito.plugin

internal class AddAuthorizedUserTutorial(styleService: StyleService) : StyledPanel(styleService) {
    override val title: String = "tutorial add authorized user"

    override val iconResId: Int = R.drawable.sypi_tutorial_card_holder

    override val actionRef: FormRef = styleService.getRef("tutorials", "addAuthorizedUser", "title")

    override val headerRef: FormRef = styleService.getRef("tutorials", "addAuthorizedUser", "subtitle")
}
