/*
 * Builds the offer details screen and answers its two taps. createView fills an OfferDetailsView
 * with the offer, adds tracking and registers this object as the view's listener, then logs a
 * screen view tagged with the offer's group id. The view calls back onOfferUrlClicked and
 * onOfferImageClicked.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.obrito.plugin.model.Offer;

/**
 * The offer details screen: shows one offer; its link button opens the offer's page and its
 * image opens the offer code (perk code with barcode).
 */
public class OfferDetailsAction implements ViewProvider {

    public final PlugInManager sypi;
    public final Offer offer;

    public OfferDetailsAction(PlugInManager sypi, Offer offer) {
        this.sypi = sypi;
        this.offer = offer;
    }

    @Override
    public OfferDetailsView createView(Context context) {
        OfferDetailsView view = new OfferDetailsView(context);
        view.populate(sypi, offer);
        view.attachTracking(sypi.getProfileFlow(), offer);
        view.setListener(this);
        sypi.getEventTracker().buildScreenView("offer details").cd1(String.valueOf(offer.getGrpid())).send();
        return view;
    }

    public void onOfferUrlClicked() {
        String url = offer.getExternalUrl();
        // A null or empty link does nothing: no event is sent and nothing opens.
        if (!TextUtils.isEmpty(url)) {
            sypi.getEventTracker().buildLabeledEvent("offer details", "view offer", "tap offer url")
                    .cd1(String.valueOf(offer.getGrpid())).send();
            AppUtils.openUrl(url);
        }
    }

    public void onOfferImageClicked() {
        sypi.getActiveView().navigate(new OfferPerkFactory(sypi, offer));
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
