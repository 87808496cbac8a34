/*
 * Resolves the palette and the style refs for the offers header, the no-offers message and the
 * offer button on the account home screen. All of these are read once, at construction, together
 * with whether the button has text and whether the OffersV2 flag is enabled.
 */
package com.obrito.plugin

import android.text.TextUtils

class OffersViewStyle(val styleService: StyleService) {
  val palette = styleService.palette
  val headerRef = styleService.getRef("account", "home", "offer", "header")
  val noOffersRef =
      styleService.getRef("account", "home", "offer", "noOffersMessage")
  val offerButtonRef =
      styleService.getRef("account", "home", "offer", "offerButton")

  val hasOfferButtonText = !TextUtils.isEmpty(offerButtonRef.value)
  val isOffersV2Enabled = FeatureFlag.OffersV2.isEnabled(styleService)


}
