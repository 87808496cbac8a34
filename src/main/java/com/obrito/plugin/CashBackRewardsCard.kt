/*
 * Drives the cash-back rewards card inside an existing view group. Construction looks up the child
 * views by id and wires the tap area; bind styles the texts and shows the balance; loadBanner
 * either loads the promotional banner or hides it and shifts the label down. Data and navigation
 * go through rewardsListener, which is read at call or tap time, so it can be set after
 * construction but must be set before bind for a balance to appear.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obrito.plugin.model.BannerOnClick

class CashBackRewardsCard(private val viewGroup: ViewGroup) {
    lateinit var rewardsCashCard: CardView
    lateinit var cashBackBanner: ImageView
    lateinit var rewardsBalanceNavigationButton: ImageView
    lateinit var cashBackBalanceAmount: TextView
    lateinit var cashBackSubtitle: TextView
    lateinit var cashBackTitle: TextView
    lateinit var cashBackBannerLabel: TextView
    lateinit var viewCashTap: View
    lateinit var cashbackTandCLink: TextView
    /**
     * While null, bind leaves the balance untouched and taps on the card or terms link do nothing.
     */
    var rewardsListener: CashBackRewardsScreen? = null

    /**
     * bindViews must run first because bindClickListeners uses viewCashTap. termsClickSpan is
     * declared below this block, so it is not yet initialized here and bindTermsLink must not be
     * called from init.
     */
    init {
        bindViews()
        bindClickListeners()
    }

    /**
     * Looks up rewardsListener when clicked, so a listener set after bind still receives the tap.
     */
    private val termsClickSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            rewardsListener?.openLoyaltyTerms()
        }
    }

    fun bind(styleService: StyleService) {
        val profile = rewardsListener?.getRewardsData()

        rewardsCashCard.visibility = View.VISIBLE
        styleService.getPalette().setSurfaceBackground(rewardsCashCard)
        styleService.getRef("cashBackRewards", "details", "loyaltyCard", "bannerLabel").applyText(cashBackBannerLabel)
        styleService.getRef("cashBackRewards", "details", "loyaltyCard", "title").applyText(cashBackTitle)
        styleService.getRef("cashBackRewards", "details", "loyaltyCard", "subtitle").applyText(cashBackSubtitle)
        styleService.getPalette().styleOnSurfaceText(cashbackTandCLink)

        profile?.let {
            // Balance is read as an integer number of cents from the raw loyalty JSON; if the
            // loyalty response or the balance key is missing, the text is set to null.
            cashBackBalanceAmount.text = it.loyaltyResponse?.rawJson?.get("balance")?.let { balance ->
                AppUtils.formatCentsAsCurrency(balance.asInt)
            }
        }

        // The accent color is applied to both the amount and the subtitle.
        val color = ColorStateList.valueOf(styleService.getPalette().accentColor())
        cashBackBalanceAmount.setTextColor(color)
        cashBackSubtitle.setTextColor(color)
        styleService.getPalette().tintImage(rewardsBalanceNavigationButton, "primary")

        // The button's description comes from the title reference's accessibility label, so screen
        // readers announce the card title.
        rewardsBalanceNavigationButton.contentDescription = styleService.getRef("cashBackRewards", "details", "loyaltyCard", "title").accessibilityLabel
        AppUtils.setAccessibilityButtonRole(rewardsBalanceNavigationButton)
        bindTermsLink(styleService)
    }

    fun bindViews() {
        rewardsCashCard = viewGroup.findViewById(R.id.rewardsCashCard)
        cashBackBanner = viewGroup.findViewById(R.id.cashBackBanner)
        rewardsBalanceNavigationButton = viewGroup.findViewById(R.id.rewardBalanceNavigationIv)
        cashBackBalanceAmount = viewGroup.findViewById(R.id.cashBackBalanceAmountTv)
        cashBackSubtitle = viewGroup.findViewById(R.id.cashBackTileSubtitle)
        cashBackTitle = viewGroup.findViewById(R.id.tvCashbackTileTitle)
        cashBackBannerLabel = viewGroup.findViewById(R.id.cashbackTileBanner)
        cashbackTandCLink = viewGroup.findViewById(R.id.cashBackDisclaimerTv)
        viewCashTap = viewGroup.findViewById(R.id.viewCashTap)
    }

    fun bindClickListeners() {
        viewCashTap.setOnClickListener { view ->
            rewardsListener?.openCashDetails(view.context)
        }
    }

    /**
     * The reference's value is the full sentence and its key is the part to turn into a link. For
     * value "See terms" and key "terms", start is 4 and end is 9. If the key text is absent,
     * indexOf gives -1 and that index is passed on as is.
     */
    fun bindTermsLink(ss: StyleService) {
        val termsLink = ss.getRef("cashBackRewards", "details", "loyaltyCard", "termsLinkText").value
        val highlightedText = ss.getRef("cashBackRewards", "details", "loyaltyCard", "termsLinkText").key
        val headerText = termsLink.toString()

        cashbackTandCLink.text = headerText
        val startIndex = headerText.indexOf(highlightedText)
        val endEndex = startIndex + highlightedText.length
        StyleService.applyLinkSpan(cashbackTandCLink, startIndex, endEndex, ss.getPalette().linkColor(), termsClickSpan)
    }

    /**
     * With no banner, the image is hidden and the label gets a 32 dp top margin in its place; this
     * needs the label's layout params to be ConstraintLayout params or the cast throws.
     */
    fun loadBanner(bannerService: BannerService) {
        val banner = bannerService.getBanner("cash_back_loyalty_banner", null, true)
        if (banner != null) {
            BannerOnClick.loadBannerImageSetOnClick(banner, cashBackBanner)
        } else {
            cashBackBanner.visibility = View.GONE
            val cashBackBannerLabelParam = cashBackBannerLabel.layoutParams as ConstraintLayout.LayoutParams
            cashBackBannerLabelParam.setMargins(0, dpToPx(viewGroup.context, 32), 0, 0)
            cashBackBannerLabel.layoutParams = cashBackBannerLabelParam
        }
    }

    /**
     * Truncates toward zero: 32 dp at density 2.625 gives 84 px, and 5 dp at 1.5 gives 7.
     */
    fun dpToPx(context: Context, dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
