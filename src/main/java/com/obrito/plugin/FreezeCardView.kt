/*
 * Builds the freeze card screen with a title, description, freeze toggle, card image and
 * collapsible legal terms made of five bullets. The view keeps no freeze or expansion state of its
 * own. Toggle changes and info taps go to the optional FreezeCardController, and setToggleChecked
 * and setTermsContainerVisibility let a caller push state back in. bind fills every text from
 * StyleService refs and starts the card image load.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.NestedScrollView

class FreezeCardView(context: Context) : NestedScrollView(context) {

    private val legalTermsContainer: ViewGroup
    private val titleView: TextView
    private val infoParagraph: TextView
    private val legalTermsTitle: TextView
    private val infoButton: ImageView
    private val termsBulletsContainer: View
    private val bullet1View: TextView
    private val bullet2View: TextView
    private val bullet3View: TextView
    private val bullet4View: TextView
    private val bullet5View: TextView
    private val legalTermsConclusion: TextView
    private val freezeToggle: SwitchCompat
    private val creditCardImage: ImageView
    /**
     * While null, info taps still announce the terms state, but the toggle and info taps reach no
     * controller.
     */
    var control: FreezeCardController? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_freeze_card_view, this, true)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true

        legalTermsContainer = findViewById(R.id.legalTermsContainer)
        titleView = findViewById(R.id.freezeCardTitle)
        infoParagraph = findViewById(R.id.infoParagraph)
        legalTermsTitle = findViewById(R.id.legalTermsTitle)
        infoButton = findViewById(R.id.infoButton)
        termsBulletsContainer = findViewById(R.id.termsBulletsContainer)
        // Registers the bullet container and each bullet, in layout order with positions 0 to 4,
        // with the accessibility collection helpers.
        AppUtils.setAccessibilityCollectionInfo(termsBulletsContainer, 5, 1)
        bullet1View = findViewById(R.id.legalTermBullet1)
        AppUtils.setAccessibilityCollectionItemInfo(bullet1View, 0, 1)
        bullet2View = findViewById(R.id.legalTermBullet2)
        AppUtils.setAccessibilityCollectionItemInfo(bullet2View, 1, 1)
        bullet3View = findViewById(R.id.legalTermBullet3)
        AppUtils.setAccessibilityCollectionItemInfo(bullet3View, 2, 1)
        bullet4View = findViewById(R.id.legalTermBullet4)
        AppUtils.setAccessibilityCollectionItemInfo(bullet4View, 3, 1)
        bullet5View = findViewById(R.id.legalTermBullet5)
        AppUtils.setAccessibilityCollectionItemInfo(bullet5View, 4, 1)
        legalTermsConclusion = findViewById(R.id.legalTermsConclusion)
        freezeToggle = findViewById(R.id.freezeCardToggle)
        creditCardImage = findViewById(R.id.creditCard)

        infoButton.setOnClickListener {
            control?.toggleTerms()
            // Reads visibility after toggleTerms, so the announcement reports the new state only
            // if the controller updates visibility synchronously.
            announceForAccessibility(getTermsState())
        }

        // Also fires when setToggleChecked changes the state, so a programmatic update calls
        // setFrozen again.
        freezeToggle.setOnCheckedChangeListener { _, checked ->
            control?.setFrozen(checked)
        }
    }

    private fun getTermsState(): String {
        // Yields the info button string followed by "Expanded" or "Collapsed".
        val status = if (legalTermsContainer.visibility == View.VISIBLE) "Expanded" else "Collapsed"
        return "${resources.getString(R.string.sypi_freeze_card_info_button_cd)} $status"
    }

    fun setTermsContainerVisibility(visible: Boolean) {
        // GONE removes the terms from layout, so the content below moves up.
        legalTermsContainer.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bind(ss: StyleService, imageUrl: String) {
        ss.getPalette().styleOnSurfaceText(freezeToggle)
        // The toggle is announced with the title ref's spoken label.
        freezeToggle.contentDescription = ss.getRef("freezeUnfreezeCard", "freezeCardTitle")
            .accessibilityLabel
        infoButton.setColorFilter(ss.getPalette().primaryColor())

        ss.getPalette().setSurfaceBackground(legalTermsContainer)
        ss.getRef("freezeUnfreezeCard", "freezeCardTitle").applyText(titleView)
        ss.getRef("freezeUnfreezeCard", "freezeCardDescription").applyText(infoParagraph)
        // Dims the title and description relative to the other text.
        titleView.alpha = 0.6f
        infoParagraph.alpha = 0.6f
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationTitle").applyText(legalTermsTitle)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationBullet1").applyText(bullet1View)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationBullet2").applyText(bullet2View)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationBullet3").applyText(bullet3View)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationBullet4").applyText(bullet4View)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationBullet5").applyText(bullet5View)
        ss.getRef("freezeUnfreezeCard", "freezeCardInformationClosing").applyText(legalTermsConclusion)

        // The loading-card drawable shows until the image arrives.
        ImageLoader.loadWithPlaceholder(imageUrl, creditCardImage, R.drawable.sypi_ic_loading_card)
    }

    fun setToggleChecked(checked: Boolean) {
        freezeToggle.isChecked = checked
    }
}
