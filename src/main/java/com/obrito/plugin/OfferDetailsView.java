/*
 * A scrolling view inflates the offer-details layout, fills it from an Offer, and forwards taps on
 * the URL button and image to an OfferDetailsAction. The constructor calls initViews, which binds
 * every view field, so the other methods rely on that binding. populate sets the image, title,
 * expiration and descriptions, then applySupplementalData reads the offer's extra data.
 * attachTracking applies the StyleService palette, labels the URL button and styles it as primary.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;

public class OfferDetailsView
    extends ScrollView {

    public ImageView offerImage;
    public TextView titleView;
    public TextView expirationView;
    public TextView shortDescriptionView;
    public TextView longDescriptionView;
    public AppCompatButton codeButton;
    public AppCompatButton urlButton;
    public LinearLayout storesLayout;

    /**
     * Null until setListener. The click handlers read it at tap time, so a listener set after
     * initViews still receives taps.
     */
    public OfferDetailsAction listener = null;

    public OfferDetailsView(Context context) {
        super(context);
        initViews();
    }

    public void setListener(OfferDetailsAction offerDetailsAction) {
        this.listener = offerDetailsAction;
    }

    public void updateCouponButton(StyleService styleService, Offer offer) {
        boolean labelExists = !TextUtils.isEmpty(offer.getCarouselLabel());
        // Fetched from the offers/details/couponButton style reference even when the offer
        // supplies its own carousel label.
        String defaultLabel = styleService.getRef("offers", "details", "couponButton").getValue();
        if (labelExists) {
            urlButton.setText(offer.getCarouselLabel());
        } else {
            urlButton.setText(defaultLabel);
        }
    }

    public void attachTracking(StyleService styleService, Offer offer) {
        styleService.getPalette()
                .setSurfaceBackground(this);

        styleService.getPalette()
                .styleOnSurfaceText(titleView);
        styleService.getPalette()
                .styleOnSurfaceText(expirationView);
        // Dims the expiration line to 60% opacity after it gets the same palette text styling as
        // the other texts.
        expirationView.setAlpha(0.6f);
        styleService.getPalette()
                .styleOnSurfaceText(shortDescriptionView);
        styleService.getPalette()
                .styleOnSurfaceText(longDescriptionView);
        updateCouponButton(styleService, offer);
        styleService.getPalette().stylePrimaryButton(urlButton);
    }

    public final void initViews() {
        // attachToRoot is true, so the layout's children hang directly under this view and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_offer_details, this, true);
        offerImage = (ImageView) findViewById(R.id.ivOffer);
        titleView = (TextView) findViewById(R.id.tvTitle);
        expirationView = (TextView) findViewById(R.id.tvExpiration);
        shortDescriptionView = (TextView) findViewById(R.id.tvShortDesc);
        longDescriptionView = (TextView) findViewById(R.id.tvLongDesc);
        codeButton = (AppCompatButton) findViewById(R.id.sypi_offer_details_button_code);
        storesLayout = (LinearLayout) findViewById(R.id.sypi_offer_details_layout_stores);

        urlButton = (AppCompatButton) findViewById(R.id.btnOfferUrl);
        urlButton.setOnClickListener((offerUrlListener) -> {
            if (listener != null) {
                listener.onOfferUrlClicked();
            }
        });

        offerImage.setOnClickListener((offerImageListener) -> {
            if (listener != null) {
                listener.onOfferImageClicked();
            }
        });
    }

    public void populate(PlugInManager session, Offer offer) {

        Context context = getContext();
        DateFormat.getDateFormat(context);

        String name = offer.getTitle();
        String dateValue = offer.getEndDate();
        String expiration = null;
        // getEndDate must not be null. An empty string leaves expiration null, so the line is
        // hidden below. Otherwise the ISO-style date is reformatted to AppUtils.longDateFormat and
        // placed into the "valid until" string resource.
        if (!dateValue.isEmpty()) {
            String value = AppUtils.reformatDate("yyyy-MM-dd'T'HH:mm:ssZ", AppUtils.longDateFormat, dateValue);
            expiration = context.getString(R.string.sypi_offers_valid_until_x, value);
        }

        // Prefers the carousel image and falls back to the general image URL when the carousel URL
        // is null or empty.
        if (!TextUtils.isEmpty(offer.getCarouselImageUrl())) {
            ImageLoader.load(offer.getCarouselImageUrl(), offerImage);
        } else {
            ImageLoader.load(offer.getImageUrl(), offerImage);
        }

        titleView.setText(name);
        // GONE removes the expiration line from the layout instead of leaving a blank gap.
        if (TextUtils.isEmpty(expiration)) {
            expirationView.setVisibility(View.GONE);
        } else {
            expirationView.setVisibility(View.VISIBLE);
            expirationView.setText(expiration);
        }
        shortDescriptionView.setText(offer.getShortDescription());
        longDescriptionView.setText(offer.getLongDescription());

        applySupplementalData(offer);

    }

    public final void applySupplementalData(Offer offer) {
        JsonElement json = JsonTool.dictionaryToJsonElement(offer.getSupplementalData());
        // Only a JSON object is applied. Null or non-object data leaves the content description
        // and code button as they were.
        if (json != null && json.isJsonObject()) {
            JsonObject map = json.getAsJsonObject();
            JsonTool.getStringOrEmpty(map, "enableCoupon");
            String accessibility = JsonTool.getStringOrEmpty(map, "accessibility_label");
            // A missing accessibility_label sets an empty content description.
            offerImage.setContentDescription(accessibility);
            // The code button is hidden whenever the supplemental data is an object.
            codeButton.setVisibility(GONE);
        }
    }

    public void setUrlButtonVisible(boolean b) {
        // GONE frees the button's space, where INVISIBLE would keep it.
        urlButton.setVisibility(b ? VISIBLE : GONE);
    }
}
