/*
 * Connects an offers card view to offer data and navigation: the card calls back into this
 * controller on taps, which logs a labeled analytics event and, for offer and link taps, opens
 * offer details. attachView must run before refreshView, showOffers or loadOffers, because those
 * use the stored view. loadOffers reads the offers loader's state and pushes the matching offers
 * to the card, or hides the card when offers V2 is off.
 */
package com.obrito.plugin.offers

import android.view.View
import com.obrito.plugin.OfferDetailsAction
import com.obrito.plugin.OffersLoadState
import com.obrito.plugin.OffersViewStyle
import com.obrito.plugin.PlugInManager
import com.obrito.plugin.model.Offer

class OffersCardController @JvmOverloads constructor(
    val sypi: PlugInManager,
    val style: OffersViewStyle = OffersViewStyle(sypi.profileFlow)
) : OffersCardViewHelper.OffersCardListener {

    private lateinit var offersCardView: OffersCardViewHelper

    fun attachView(cardFragment: OffersCardViewHelper) {

        if (style.isOffersV2Enabled) {
            cardFragment.setControl(this)
            cardFragment.applyStyle(style)
            cardFragment.visibility = View.VISIBLE
        } else {
            cardFragment.visibility = View.GONE
        }

        // The view is stored even when it is hidden, so later calls on it still work.
        offersCardView = cardFragment

    }


    fun refreshView() {

        offersCardView.refresh()

    }

    override fun onOfferLinkTapped(offer: Offer) {

        sypi.eventTracker.buildLabeledEvent("account", "offers", "tap offer link").cd1(offer.grpid.toString()).send()

        showOfferDetails(offer)


    }

    override fun onNextOfferTapped(offer: Offer) {

        // Next and back taps only log events; they do not navigate.
        sypi.eventTracker.buildLabeledEvent("offer details", "view offer", "tap next").cd1(offer.grpid.toString()).cd2(offer.title).cd6(offer.code).cd11(offer.externalUrl).send()

    }

    override fun onOfferTapped(offer: Offer) {

        sypi.eventTracker.buildLabeledEvent("account", "offers", "tap").cd1(offer.grpid.toString()).send()

        showOfferDetails(offer)

    }

    override fun onBackToOfferTapped(offer: Offer) {

        sypi.eventTracker.buildLabeledEvent("offer details", "view offer", "tap back to previous offer").cd1(offer.grpid.toString()).cd2(offer.title).cd6(offer.code).cd11(offer.externalUrl).send()

    }

    fun showOfferDetails(offer: Offer) {

        sypi.activeView.navigate(OfferDetailsAction(sypi, offer))

    }

    fun showOffers(offers: List<Offer>) {

        offersCardView.setOffers(offers)

    }

    fun loadOffers() {

        if (style.isOffersV2Enabled) {

            val card = sypi.idleTimer.accountSnapshot // Load offers of current selected card

            // The when has no else, so this is Unit when a card is selected and null only when
            // there is none; a load state other than succeeded or failed leaves the card
            // unchanged.
            val loadOfferResult = card?.let {

                val offersLoader = sypi.screenRouter

                when {
                    offersLoader.loadState == OffersLoadState.LOAD_SUCCEED -> {

                        val offers = offersLoader.getAvailableOffers(it.cardArtUrl, it.cardProductType)

                        // Entries that are not Offer are dropped before display.
                        showOffers(offers.filterIsInstance<Offer>())
                    }
                    offersLoader.loadState == OffersLoadState.LOAD_FAILED -> {

                        // Offer load fail
                        showOffers(listOf())
                    }
                }

            }

            // No account selected: refresh the card view
            if (loadOfferResult == null) {
                refreshView()
            }

        } else {

            offersCardView.visibility = View.GONE

        }
        
    }


}
