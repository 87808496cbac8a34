/*
 * A styled tutorial panel with a fixed icon and name, taking its action and header texts from the
 * config's tutorials/alertsSettings title and subtitle.
 */
package com.obrito.plugin

/**
 * Tutorial page for the alert settings.
 */
internal class AlertSettingsTutorial(styleService: StyleService) : StyledPanel(styleService) {

    override val title: String = "tutorial alerts settings"

    override val iconResId: Int = R.drawable.sypi_tutorial_alerts

    override val actionRef: FormRef = styleService.getRef("tutorials", "alertsSettings", "title")

    override val headerRef: FormRef = styleService.getRef("tutorials", "alertsSettings", "subtitle")
}
