/*
 * Inflates the redeem layout into a NestedScrollView that fills the viewport and keeps references
 * to its views. Three separate calls fill it: bindContent styles labels and colours, bindModel
 * writes a Model's value, expiry and code and decides on the barcode, and setRewardBanner loads
 * the rewards_redemption banner. The copy button calls the presenter's copyRedemptionCode, so the
 * presenter does the copying.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.model.BannerOnClick;
import com.obrito.plugin.widget.BarcodeImageView;

/**
 * Shows one certificate to redeem: its value, expiry, redemption code (with a copy button) and,
 * when enabled, the code as a barcode.
 */
public class RewardRedeemView extends NestedScrollView {

    public final RewardRedeemPresenter presenter;
    public ImageView bannerImage;
    public TextView valueText, expirationText, codeLabel, codeText, instructionsText;
    public BarcodeImageView barcodeView;
    public Button copyButton;

    public RewardRedeemView(Context context, RewardRedeemPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setFillViewport(true);
        LayoutInflater.from(context).inflate(R.layout.sypi_reward_redeem_view, this, true);
        bannerImage = findViewById(R.id.ivRewardBanner);
        valueText = findViewById(R.id.tvRewardValue);
        expirationText = findViewById(R.id.tvRewardExpiration);
        codeLabel = findViewById(R.id.tvRedemptionCodeLabel);
        codeText = findViewById(R.id.tvRedemptionCode);
        instructionsText = findViewById(R.id.tvRedemptionInstructions);
        barcodeView = findViewById(R.id.ivRewardBarcode);
        copyButton = findViewById(R.id.btnCopyCode);
        // Wired once here. bindModel does not touch the button, so it works even before a model is
        // bound.
        copyButton.setOnClickListener(v -> presenter.copyRedemptionCode());
    }

    public void bindContent(StyleService styles) {
        PaletteStyler palette = styles.getPalette();
        palette.setPageBackground(this);
        // The code label, instructions and copy button take their text or base style from rewards
        // / redemptionView. The value, expiry and code fields get only palette colours, because
        // bindModel sets their text.
        styles.getRef("rewards", "redemptionView", "codeLabel").applyBaseStyle(codeLabel);
        styles.getRef("rewards", "redemptionView", "instructions").applyBaseStyle(instructionsText);
        styles.getRef("rewards", "redemptionView", "copyButton").setTextAndDescription(copyButton);
        palette.styleOnBackgroundText(valueText);
        palette.styleOnBackgroundText(expirationText);
        palette.styleOnBackgroundText(codeText);
        palette.styleLinkText(copyButton);
    }

    /**
     * The barcode shows only when enabled and the code and type are known.
     */
    public void bindModel(Model model) {
        // Text is set even when empty; Model defaults to empty strings, so a field that was never
        // set clears the view.
        valueText.setText(model.rewardValue);
        expirationText.setText(model.expirationText);
        codeText.setText(model.redemptionCode);
        boolean showBarcode = model.barcodeEnabled
                && !TextUtils.isEmpty(model.redemptionCode) && !TextUtils.isEmpty(model.barcodeType);
        if (showBarcode) {
            barcodeView.setBarcode(model.redemptionCode, model.barcodeType);
            // The content description gives the barcode image the code as readable text.
            barcodeView.setContentDescription(model.redemptionCode);
        }
        // Visibility is set in both branches, so binding a model without a barcode hides one shown
        // by an earlier bind.
        barcodeView.setVisibility(showBarcode ? VISIBLE : GONE);
    }

    public void setRewardBanner(PlugInManager services) {
        // BannerOnClick sets the banner fetched under rewards_redemption, with its click handling,
        // on bannerImage.
        BannerOnClick.loadBannerImageSetOnClick(
                services.getErrorScreenHandler().getBanner("rewards_redemption", null, true), bannerImage);
    }

    /**
     * What the redeem screen shows of a certificate.
     */
    public static class Model {
        /**
         * Defaults: empty texts, barcode allowed, but no barcode type.
         */
        public String redemptionCode = "";
        public boolean barcodeEnabled = true;
        public String barcodeType;
        public String rewardValue = "";
        public String expirationText = "";

        public void setRedemptionCode(String redemptionCode) {
            this.redemptionCode = redemptionCode;
        }

        public void setBarcodeEnabled(boolean barcodeEnabled) {
            this.barcodeEnabled = barcodeEnabled;
        }

        public void setBarcodeType(String barcodeType) {
            this.barcodeType = barcodeType;
        }

        public void setRewardValue(String rewardValue) {
            this.rewardValue = rewardValue;
        }

        public void setExpirationText(String expirationText) {
            this.expirationText = expirationText;
        }
    }
}
