package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.model.Offer;
import com.obrito.plugin.widget.BarcodeImageView;

import java.util.Map;

/**
 * Shows an offer's title, expiry, code text and barcode.
 */
public class OfferCodeView extends RelativeLayout {

    public TextView titleView;
    public TextView expirationView;
    public BarcodeImageView barcodeView;
    public TextView codeView;
    public TextView instructionsView;

    /**
     * Basic constructor.
     * @param context A context used for inflating the view.
     */
    public OfferCodeView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Inflate the layout and look up the child views.
     */
    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_offer_code, this, true);

        titleView = findViewById(R.id.sypi_offer_code_text_title);
        expirationView = findViewById(R.id.sypi_offer_code_text_expiration);
        codeView = findViewById(R.id.sypi_offer_code_text_code);
        barcodeView = findViewById(R.id.barcodeImage);
        instructionsView = findViewById(R.id.sypi_offer_code_text_instructions);
    }

    /**
     * Binds the given offer and code details to the view.
     * @param offer An object containing details for the offer attached to the code.
     * @param code The offer code.
     */
    public void bindCode(Offer offer, String code) {
        codeView.setText(code);
        Map<String, Object> supplementalData = offer.getSupplementalData();
        // Offers without a "type" in their supplemental data are drawn as QR codes.
        String offerType = JsonTool.getStringFromMap(supplementalData, "type", "QR");
        barcodeView.setBarcode(code, offerType);
        String accessibilityLabel = JsonTool.getStringFromMap(supplementalData,
                "accessibility_label", "");
        barcodeView.setContentDescription(accessibilityLabel);
    }

    /**
     * Binds the given offer details to the view.
     * @param offer An offer object.
     */
    public void bindOffer(Offer offer) {
        String isoEndDate = offer.getEndDate();
        // An empty end date hides the expiry line. The end date must not be null.
        if (isoEndDate.isEmpty()) {
            expirationView.setVisibility(GONE);
        } else {
            // Converts the ISO date-time to the long date format for display.
            String localizedEndDate = AppUtils.reformatDate(
                    AppUtils.isoDateTimeFormat,
                    AppUtils.longDateFormat,
                    isoEndDate
            );
            String text = getContext()
                    .getString(R.string.sypi_offers_valid_until_x, localizedEndDate);
            // Visibility is reset here because an earlier bind with no end date hides the line.
            expirationView.setVisibility(VISIBLE);
            expirationView.setText(text);

        }
        titleView.setText(offer.getTitle());
    }
}
