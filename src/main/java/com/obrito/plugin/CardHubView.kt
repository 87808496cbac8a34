/*
 * Shows a card hub: card art, a collapsible section with card number, expiry and CVV, an error
 * panel with retry, and option rows for wallet, freeze and lost-or-stolen. Every tap is forwarded
 * to the nullable control, so taps before it is set do nothing. applyTheme styles the views and
 * stores the fetch-error text that showError uses by default, so it should run before setCardInfo
 * or showError. Those two set haveCardDetails, which decides whether the expand toggle flips the
 * details group or the error group. The arrow's rotation (90 open, -90 closed) records which state
 * is showing.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import com.obrito.plugin.cardhub.OptionView
import com.obrito.plugin.digitalcard.models.DigitalCard

class CardHubView(context: Context) : ConstraintLayout(context) {
    val tvCardNumberLabel: TextView
    val tvCardNumber: TextView
    val tvCopy: TextView
    val tvExpirationLabel: TextView
    val tvExpiration: TextView
    val tvCvvLabel: TextView
    val tvCvv: TextView
    val tvDisclaimer: TextView
    val btnGetNewCardNum: AppCompatButton
    val btnRetry: AppCompatButton
    val moreInfoLayout: LinearLayout
    val tvMoreInfo: TextView
    val ivMoreInfo: ImageView
    val tvError: TextView
    val ivCard: ImageView
    val ctaViewCardNumber: ViewGroup
    val tvViewCardDetails: TextView
    val ivViewCardDetailsIcon: ImageView
    val ivCardDetailsArrow: ImageView
    val viewCardDetailsClickArea: View
    val ctaAddToWallet: OptionView
    val ctaFreeze: OptionView
    val ctaLostOrStolen: OptionView
    val cardDetailsGroup: Group
    val errorGroup: Group

    /**
     * Set by setCardInfo and cleared by showError; toggleCardDetails reads it to pick which group
     * to flip.
     */
    var haveCardDetails = false
    /**
     * Default message for showError, filled from the theme in applyTheme.
     */
    var error = ""

    /**
     * Derived from the arrow rather than from group visibility, so every path that shows or hides
     * a group must also set the rotation.
     */
    val cardDetailsIsExpanded: Boolean
        get() = ivCardDetailsArrow.rotation == 90.0f

    var control: CtaResolver? = null

    init {
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_card_hub_view, this, true)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        tvCardNumberLabel = findViewById(R.id.tvCardNumberLabel)
        tvCardNumber = findViewById(R.id.tvCardNumber)
        tvCopy = findViewById(R.id.tvCopy)
        tvExpirationLabel = findViewById(R.id.tvExpirationLabel)
        tvExpiration = findViewById(R.id.tvExpiration)
        tvCvvLabel = findViewById(R.id.tvCvvLabel)
        tvCvv = findViewById(R.id.tvCvv)
        tvDisclaimer = findViewById(R.id.tvDisclaimer)
        btnGetNewCardNum = findViewById(R.id.btnGetNewCardNum)
        btnRetry = findViewById(R.id.btnRetry)
        moreInfoLayout = findViewById(R.id.moreInfoLayout)
        tvMoreInfo = findViewById(R.id.tvMoreInfo)
        ivMoreInfo = findViewById(R.id.ivMoreInfoIcon)
        tvError = findViewById(R.id.tvError)
        ivCard = findViewById(R.id.ivCard)
        ctaViewCardNumber = findViewById(R.id.ctaViewCardNumber)
        tvViewCardDetails = findViewById(R.id.tvViewCardDetails)
        ivViewCardDetailsIcon = findViewById(R.id.ivViewCardDetailsIcon)
        ivCardDetailsArrow = findViewById(R.id.ivCardDetailsArrow)
        viewCardDetailsClickArea = findViewById(R.id.viewCardDetailsClickArea)
        ctaAddToWallet = findViewById(R.id.ctaAddToWallet)
        ctaFreeze = findViewById(R.id.ctaFreeze)
        cardDetailsGroup = findViewById(R.id.cardDetailsGroup)
        ctaLostOrStolen = findViewById(R.id.ctaLostOrStolen)
        errorGroup = findViewById(R.id.errorGroup)

        // Starts collapsed; -90 makes cardDetailsIsExpanded false.
        ivCardDetailsArrow.rotation = -90f
        btnRetry.background = null

        viewCardDetailsClickArea.setOnClickListener { toggleCardDetails() }
        ctaAddToWallet.setOnClickListener { control?.onAddToWalletClicked() }
        ctaFreeze.setOnClickListener { control?.onFreezeClicked() }
        ctaLostOrStolen.setOnClickListener { control?.onLostOrStolenClicked() }
        ivMoreInfo.setOnClickListener { control?.onMoreInfoClicked() }
        tvCopy.setOnClickListener { control?.onCopyClicked() }
        btnGetNewCardNum.setOnClickListener { control?.onGetNewCardNumberClicked() }
        btnRetry.setOnClickListener { control?.onRetryClicked() }
    }

    fun setCardArt(url: String) {
        ImageLoader.loadWithPlaceholder(url, ivCard, R.drawable.sypi_ic_loading_card)
    }

    /**
     * Pulls text and styles from the style service by key path, and keeps the cardInfoFetchError
     * text in error for later showError calls.
     */
    fun applyTheme(ss: StyleService) {
        ss.getRef("digitalCard", "home", "cardNumber").applyText(tvCardNumberLabel)
        ss.getRef("digitalCard", "home", "cardExpiration").applyText(tvExpirationLabel)
        ss.getRef("digitalCard", "home", "cardCVV").applyText(tvCvvLabel)

        ss.getRef("cardHub", "moreInfoLabel").applyText(tvMoreInfo)
        ss.getRef("cardHub", "cardInfoFetchError").applyText(tvError)
        ss.getRef("cardHub", "disclaimer").applyText(tvDisclaimer)
        ss.getRef("cardHub", "getNewCardNumberButton").applyText(btnGetNewCardNum)
        ss.getRef("cardHub", "cardInfoRetryButton").applyButtonPrimary(btnRetry)
        ss.getRef("cardHub", "viewCardNumberLabel").applyText(tvViewCardDetails)
        viewCardDetailsClickArea.contentDescription = ss.getRef("cardHub", "viewCardNumberLabel").accessibilityLabel

        error = ss.getRef("cardHub", "cardInfoFetchError").value

        ss.palette.styleOnSurfaceText(tvCardNumber)
        ss.palette.styleOnSurfaceText(tvExpiration)
        ss.palette.styleOnSurfaceText(tvCvv)
        ss.palette.setSurfaceBackground(tvDisclaimer as View)
        ss.palette.tintImage(ivCardDetailsArrow, "primary")
        ss.palette.tintImage(ivViewCardDetailsIcon, "primary")
        tvDisclaimer.alpha = 0.6f


        val ctaColor = ss.palette.primaryColor()
        tvCopy.setTextColor(ctaColor)
        tvCopy.text = ss.getRef("cardHub", "copyCardNumberLabel").value

        // The onSurface color with its alpha replaced by PaletteStyler.alphaMedium gives a muted
        // label, while the info icon takes the primary color.
        val grayIconColor = ColorUtils.setAlphaComponent(ss.palette.onSurfaceColor(), PaletteStyler.alphaMedium)
        tvMoreInfo.setTextColor(grayIconColor)
        ivMoreInfo.setColorFilter(ctaColor)

        // Each option row is bound with its icon and label, then its title, icon and caret get ids
        // distinct from those of the other two rows.
        ctaAddToWallet.bind(ss, R.drawable.ic_sypi_wallets_white, ss.getRef("cardHub", "addToWalletLabel").value)
        ctaAddToWallet.tvTitle.id = R.id.tvWalletOptionLabel
        ctaAddToWallet.ivIcon.id = R.id.ivWalletOptionIcon
        ctaAddToWallet.ivArrow.id = R.id.ivWalletOptionCaret

        ctaFreeze.bind(ss, R.drawable.ic_sypi_snowflake, ss.getRef("cardHub", "freezeAccountLabel").value)
        ctaFreeze.tvTitle.id = R.id.tvFreezeOptionLabel
        ctaFreeze.ivIcon.id = R.id.ivFreezeOptionIcon
        ctaFreeze.ivArrow.id = R.id.ivFreezeOptionCaret

        ctaLostOrStolen.bind(ss, R.drawable.sypi_ic_lost_stolen_blue, ss.getRef("cardHub", "reportLostStolen").value)
        ctaLostOrStolen.tvTitle.id = R.id.tvReportLostStolenLabel
        ctaLostOrStolen.ivIcon.id = R.id.ivReportLostStolenIcon
        ctaLostOrStolen.ivArrow.id = R.id.ivReportLostStolenCaret

    }

    /**
     * The control receives the expanded state from before the flip, so true means the section is
     * about to close.
     */
    fun toggleCardDetails() {
        control?.onCardDetailsToggled(cardDetailsIsExpanded)

        if (haveCardDetails) {
            toggleCardDetailsGroup()
        } else {
            toggleErrorGroup()
        }
    }

    /**
     * Flips only the details group and the arrow; the error group is left as it is.
     */
    fun toggleCardDetailsGroup() {
        if (cardDetailsGroup.visibility == View.VISIBLE) {
            cardDetailsGroup.visibility = View.GONE
            ivCardDetailsArrow.rotation = -90f
        } else {
            cardDetailsGroup.visibility = View.VISIBLE
            ivCardDetailsArrow.rotation = 90f
        }
    }

    fun toggleErrorGroup() {
        if (errorGroup.visibility == View.VISIBLE) {
            errorGroup.visibility = View.GONE
            ivCardDetailsArrow.rotation = -90f
        } else {
            errorGroup.visibility = View.VISIBLE
            ivCardDetailsArrow.rotation = 90f
        }
    }

    /**
     * A null card takes the error path with the default message. Otherwise the detail actions
     * become visible, the error group is hidden and the arrow is matched to the details group, so
     * a section the user already opened stays open and shows the new values.
     */
    fun setCardInfo(card: DigitalCard?) {
        if (card == null) {
            showError()
            return
        }

        ctaViewCardNumber.visibility = View.VISIBLE
        btnGetNewCardNum.visibility = View.VISIBLE
        tvDisclaimer.visibility = View.VISIBLE
        moreInfoLayout.visibility = View.VISIBLE

        ivCard.setMargins(bottom = 0)
        errorGroup.visibility = View.GONE
        ivCardDetailsArrow.rotation = if (cardDetailsGroup.visibility == View.VISIBLE) 90f else -90f
        haveCardDetails = true

        tvCardNumber.text = card.accountNumber
        tvExpiration.text = card.expirationDate
        tvCvv.text = card.cvv
    }

    fun showAddToWallet() {
        ctaAddToWallet.visibility = View.VISIBLE
    }

    fun showFreezeOption() {
        ctaFreeze.visibility = View.VISIBLE
    }

    fun hideFreezeOption() {
        ctaFreeze.visibility = View.GONE
    }

    fun showLostOrStolen() {
        ctaLostOrStolen.visibility = View.VISIBLE
    }

    fun hideLostOrStolen() {
        ctaLostOrStolen.visibility = View.GONE
    }

    /**
     * phone must occur in error, because the clickable span covers its first occurrence. For
     * example, error "Call ABC today" with phone "ABC" gives a span from 5 to 8. An absent phone
     * gives a start of -1, which SpannableString does not accept.
     */
    fun showErrorWithLink(error: String, phone: String) {
        showError()

        val string = SpannableString(error)
        val clickedSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                control?.onPhoneClicked(phone)
            }
        }
        string.setSpan(
            clickedSpan,
            error.indexOf(phone),
            error.indexOf(phone) + phone.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        tvError.text = string
        // LinkMovementMethod lets the ClickableSpan receive taps; without it the text would still
        // show, but onClick would not fire.
        tvError.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Shows the error group expanded and marks details as missing, so the next toggle collapses
     * the error group instead of opening the details. The details group is hidden so the two
     * groups never show together.
     */
    fun showError(message: String = error) {
        haveCardDetails = false
        cardDetailsGroup.visibility = View.GONE
        errorGroup.visibility = View.VISIBLE
        ivCardDetailsArrow.rotation = 90f
        tvError.text = message
    }
}
