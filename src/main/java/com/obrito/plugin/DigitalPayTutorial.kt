/*
 * Supplies the digital-pay tutorial panel: a fixed title and wallet icon, with action and header
 * text from the tutorials/digitalPay title and subtitle refs, looked up once at construction.
 */
package com.obrito.plugin

class DigitalPayTutorial(ss: StyleService) : StyledPanel(ss) {

  private val name = "tutorial wallets"
  private val iconRes = R.drawable.sypi_tutorial_wallet
  private val titleRef = ss.getRef("tutorials", "digitalPay", "title")
  private val subtitleRef = ss.getRef("tutorials", "digitalPay", "subtitle")

  override val title: String get() {
    return name
  }

  override val iconResId: Int get() {
    return iconRes
  }

  override val actionRef: FormRef get() {
    return titleRef
  }

  override val headerRef: FormRef get() {
    return subtitleRef
  }
}
