package com.obrito.plugin

class DigitalPayTutorial(ss: StyleService) : StyledPanel(ss) {

  private val name = "tutorial wallets"
  private val iconResId = R.drawable.sypi_tutorial_wallet
  private val titleRef = ss.getRef("tutorials", "digitalPay", "title")
  private val subtitleRef = ss.getRef("tutorials", "digitalPay", "subtitle")

  override fun getTitle(): String {
    return name
  }

  override fun getIconResId(): Int {
    return iconResId
  }

  /**
   * The title reference serves as the action text, and the subtitle reference serves as the
   * header.
   */
  override fun getActionRef(): FormRef? {
    return titleRef
  }

  override fun getHeaderRef(): FormRef? {
    return subtitleRef
  }
}
