/*
 * Builds and fills the approval screen for the apply flow. It inflates one scrolling layout,
 * caches its child views, and sends five button taps to the presenter given to setListener.
 * bindApproval is the entry point: it applies palette colors and configured texts and picks the
 * support phone number by product type. It then calls bindCreditLimits and
 * bindFirstPurchaseDiscount to style labels before bindAccountDetails fills the values, which in
 * turn calls bindCardNumber and bindRewards. The helper methods hide a value and its label when
 * the text is null or empty. The date formats and the card-number pattern live on the view and are
 * reused on every bind.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.widget.BarcodeImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApplyApprovalView extends NestedScrollView {

	public ViewGroup titleGroup, rewardGroup, creditLimitGroup;
	public ImageView cardArt;
	public BarcodeImageView barcodeView;

	public ApprovedPresenter listener;
	public AppCompatButton registerButton;
	public AppCompatButton callToActionButton;
	public TextView title, infoTitle, creditLimitLabel, creditLimit, tempLimitLabel, tempLimit, accountNumberLabel,
		accountNumber, cvvLabel, cvv, validLabel, validDate;
	public AppCompatButton agreementButton;
	public AppCompatButton riskPricingButton;


	public TextView offerTitle, rewardNumber, offerSubtitle, rewardCodeLabel, rewardCode, serialNumberLabel,
			serialNumber, expirationDateLabel, expirationDate, bottomLegal, legalFooter;
	public AppCompatButton legalPhoneButton;
	/**
	 * Parses the pass expiry date with the compact pattern and renders it again with the short
	 * pattern. Locale.US keeps month names and digits independent of the device locale.
	 */
	public final SimpleDateFormat inputDateFormat = new SimpleDateFormat(AppUtils.compactDateFormat, Locale.US);
	public final SimpleDateFormat outputDateFormat = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.US);

	/**
	 * Captures sixteen consecutive digits as four groups of four. The pattern is not anchored, so
	 * in a longer run of digits only the first sixteen are grouped.
	 */
	public final Pattern cardNumberPattern = Pattern.compile("(\\d{4})(\\d{4})(\\d{4})(\\d{4})");
	/**
	 * Set in bindApproval and read when the phone button is tapped, so a tap before binding passes
	 * an empty string.
	 */
	public String phoneNumber = "";

	public int getContentViewId() {
		return R.layout.sypi_apply_approval;
	}

	public ApplyApprovalView(Context context) {
		super(context);
		initView();
	}

	public void setListener(ApprovedPresenter listener) {
		this.listener = listener;
	}

	/**
	 * Sizes the view to fill its parent and stretches the content to the viewport height, then
	 * inflates the layout into this view. findViews must run before the listeners are attached,
	 * because every button field is null until then.
	 */
	public final void initView() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setFillViewport(true);
		LayoutInflater.from(getContext()).inflate(getContentViewId(), this, true);

		findViews();
		// Each tap handler checks listener at click time, so taps made before setListener do
		// nothing instead of failing.
		agreementButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.viewAgreement();
			}
		});

		legalPhoneButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.callSupport(phoneNumber);
			}
		});

		riskPricingButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.openRbpNotice();
			}
		});

		registerButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.registerExpedited();
			}
		});

		callToActionButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onContinue();
			}
		});
	}

	/**
	 * Must run after initView, since every view field is read here. It must also run after
	 * setListener, because unlike the click handlers it calls listener.isExpediteAllowed() without
	 * a null check.
	 */
	public void bindApproval(StyleService state, SypiResponse response) {

		PaletteStyler styler = state.getPalette();
		styler.setPageBackground(this);

		styler.setPrimaryBackground(titleGroup);
		styler.setSurfaceBackground(creditLimitGroup);

		// Any other product type, including null, uses the dualCard number, because
		// equalsIgnoreCase returns false for null.
		if ("plcc".equalsIgnoreCase(response.getProductType())) {
			phoneNumber = state.getConfigReader().getValue("constants", "phoneNumber", "plcc");
		} else {
			phoneNumber = state.getConfigReader().getValue("constants", "phoneNumber", "dualCard");
		}

		String supportButtonText = state.getRef("apply", "approval", "contactUs").getValue();
		legalPhoneButton.setText(supportButtonText);
		styler.styleLinkButton(legalPhoneButton);
		StyleService.decorateButton(legalPhoneButton, supportButtonText);

		state.getRef("apply", "approval", "headerTitle").applyPrimaryStyle(title);
		// Runs after the header text is applied, because boldApprovedText works on the text
		// currently in the view.
		boldApprovedText(title);
		styler.styleOnSurfaceText(infoTitle);

		String informationTitle = state.getRef("apply", "approval", "informationTitle").getValue();
		String firstName = response.getFirstName();
		// Replaces every literal occurrence of account_name in the configured string with the
		// first name.
		informationTitle = informationTitle.replace("account_name", firstName);
		FormRef registerInformationTitle = state.getRef("apply", "approval", "registerInformationTitle");
		String registerInformationTitleStr = registerInformationTitle.getValue();
		// The register title's own placeholder token is replaced by the product name looked up for
		// this product type.
		registerInformationTitleStr = registerInformationTitleStr.replace(registerInformationTitle.getPlaceholder(), state.getProductName(response.getProductType()));

		// With expedited registration on, the register title is shown as plain text. Otherwise the
		// first name at the start of the info title is shown in bold.
		if(FeatureFlag.ExpediteRegistration.isEnabled(state)) {
			infoTitle.setText(registerInformationTitleStr);
		} else {
			setBoldPrefix(infoTitle, firstName, informationTitle);
		}
		// The button is only ever made visible here; when expedite is not allowed, its visibility
		// stays as the layout set it.
		if(listener.isExpediteAllowed()){
			registerButton.setVisibility(View.VISIBLE);
			state.getRef("apply", "approval", "registerButton").applyButtonAlternate(registerButton);
		}

		state.getRef("apply", "approval", "footerTitle").applyLinkText(bottomLegal);
		state.getRef("apply", "approval", "footerSubtitle").applyLinkText(legalFooter);
		rewardNumber.setTextColor(state.getPalette().onSurfaceColor());

		// Labels are styled first; bindAccountDetails then fills the values and hides empty pairs,
		// so visibility is decided last.
		bindCreditLimits(state);
		bindFirstPurchaseDiscount(state);
		bindAccountDetails(state, response);
	}

	/**
	 * Bolds the first case-insensitive match of approved in the current text. For "You're
	 * Approved!" the lowercased index is 7, so the span covers 7 to 15, the eight letters of the
	 * word. Text without the word is left unchanged.
	 */
	public final void boldApprovedText(TextView title) {
		String fullString = title.getText().toString();
		int boldStart = fullString.toLowerCase().indexOf("approved");
		if (boldStart >= 0) {
			int boldEnd = boldStart + 8;

			SpannableStringBuilder titleText = new SpannableStringBuilder(fullString);
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			titleText.setSpan(boldSpan, boldStart, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(titleText);
		}
	}


	/**
	 * Hands the loading-card drawable to the loader as the placeholder for cardArt.
	 */
	public void setCardImage(String imgUrl) {
		ImageLoader.loadWithPlaceholder(imgUrl, cardArt, R.drawable.sypi_ic_loading_card);
	}

	/**
	 * Shows the reward block only for a non-null, non-empty first-purchase discount and otherwise
	 * hides the whole block. Each field hides its label and value when empty. The barcode appears
	 * only when the configured type is supported and a reward number exists.
	 */
	public void bindRewards(StyleService state, SypiResponse response) {
		RewardInfo rewardInfo = response.getFirstPurchaseDiscount();
		if (rewardInfo != null && !rewardInfo.isEmpty()) {
			rewardGroup.setVisibility(VISIBLE);

			setTextOrHidePair(rewardInfo.rewardCode, rewardCodeLabel, rewardCode);
			setTextOrHidePair(rewardInfo.expirationDate, expirationDateLabel, expirationDate);
			setTextOrHidePair(rewardInfo.serialNumber, serialNumberLabel, serialNumber);
			setTextOrHide(rewardInfo.rewardNumber, rewardNumber);

			String barcodeType = state.getConfigReader().getValue("constants", "fpdBarcodeType");
			if (isBarcodeReady(barcodeType, rewardInfo.rewardNumber)) {
				barcodeView.setBarcode(rewardInfo.rewardNumber, barcodeType);
				barcodeView.setVisibility(VISIBLE);
			} else {
				barcodeView.setVisibility(GONE);
			}
		} else {
			rewardGroup.setVisibility(GONE);
		}
	}

	/**
	 * buttonContinue picks the continue or close text, and buyboxEnabled picks tertiary over
	 * alternate styling. Both apply to the same button, and its tap calls onContinue either way.
	 */
	public void bindAgreementButton(StyleService state, boolean buttonContinue, boolean buyboxEnabled) {
		FormRef button = state.getRef("apply", "approval", buttonContinue ? "continueButton" : "closeButton");
		if (buyboxEnabled) {
			button.applyButtonTertiary(callToActionButton);
		} else {
			button.applyButtonAlternate(callToActionButton);
		}
	}

	/**
	 * Applies labels and colors to the reward section; the values are filled later by bindRewards.
	 * The offer title and subtitle are hidden when their configured text is empty.
	 */
	public final void bindFirstPurchaseDiscount(StyleService state) {
		PaletteStyler styler = state.getPalette();
		state.getRef("apply", "approval", "firstPurchaseDiscount", "rewardCode").applyLabel(rewardCodeLabel);
		setTextOrHide(state.getRef("apply", "approval", "firstPurchaseDiscount", "offerTitle").getValue(), offerTitle);
		styler.styleOnSurfaceText(offerTitle);
		setTextOrHide(state.getRef("apply", "approval", "firstPurchaseDiscount", "offerSubtitle").getValue(), offerSubtitle);
		styler.styleOnSurfaceText(offerSubtitle);
		styler.styleOnSurfaceText(rewardCode);
		state.getRef("apply", "approval", "firstPurchaseDiscount", "serialNumber").applyLabel(serialNumberLabel);
		styler.styleOnSurfaceText(serialNumber);
		state.getRef("apply", "approval", "firstPurchaseDiscount", "expirationDate").applyLabel(expirationDateLabel);
		styler.styleOnSurfaceText(expirationDate);
		styler.setSurfaceBackground(rewardGroup);
	}

	/**
	 * Sets the text, or hides the view when the text is null or empty. This method never makes a
	 * hidden view visible again.
	 */
	public final void setTextOrHide(String text, TextView view) {
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(GONE);
			return;
		}
		view.setText(text);
	}

	/**
	 * Like setTextOrHide, but it also hides the label. When text is present only the value is set,
	 * and neither view's visibility changes.
	 */
	public final void setTextOrHidePair(String text, TextView label, TextView view) {
		if (TextUtils.isEmpty(text)) {
			label.setVisibility(GONE);
			view.setVisibility(GONE);
			return;
		}
		view.setText(text);
	}

	/**
	 * Bolds from the start of text through one character past the first occurrence of prefix. For
	 * "Ann, welcome" and prefix "Ann", start is 0 and endPoint is min(0+3+1, 12) = 4, so "Ann," is
	 * bold. The min keeps the end inside the text when the prefix ends it. Empty input or a prefix
	 * that is not found gives plain text.
	 */
	public final void setBoldPrefix(TextView view, String prefix, String text) {
		if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(text)) {
			view.setText(text);
			return;
		}

		SpannableStringBuilder spannable = new SpannableStringBuilder(text);
		int start = text.indexOf(prefix);
		if (start < 0) {
			view.setText(text);
			return;
		}
		int endPoint = Math.min(start + prefix.length() + 1, text.length());
		spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, endPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
	}

	/**
	 * Checks that type is not empty before isSupportedBarcodeType runs, so that method never
	 * receives null. The data must also be non-empty.
	 */
	public final boolean isBarcodeReady(String type, String data) {
		return !TextUtils.isEmpty(type) && isSupportedBarcodeType(type) && !TextUtils.isEmpty(data);
	}

	/**
	 * Matches the lowercased type against nine names; any other value returns false.
	 */
	public final boolean isSupportedBarcodeType(String type) {
		type = type.toLowerCase();
		switch (type) {
			case "qr":
				return true;
			case "code39":
				return true;
			case "code128":
				return true;
			case "itf":
				return true;
			case "upc":
				return true;
			case "pdf417":
				return true;
			case "coupon1d":
				return true;
			case "coupon2d":
				return true;
			case "datamatrix":
				return true;
		}

		return false;
	}

	/**
	 * The temporary limit row shows only when the response has a temporary limit. The risk pricing
	 * button shows only when product info is present.
	 */
	public void bindAccountDetails(StyleService paymentState, SypiResponse response) {

		//load credit limits
		creditLimit.setText(AppUtils.formatCurrencyFromString(response.getCreditLimit()));

		if (TextUtils.isEmpty(response.getTempCreditLimit())) {
			tempLimit.setVisibility(GONE);
			tempLimitLabel.setVisibility(GONE);
		} else {
			tempLimit.setText(AppUtils.formatCurrencyFromString(response.getTempCreditLimit()));
			tempLimit.setVisibility(VISIBLE);
			tempLimitLabel.setVisibility(VISIBLE);
		}

		if (response.getProductInfo() == null) {
			riskPricingButton.setVisibility(GONE);
		} else {
			riskPricingButton.setVisibility(VISIBLE);
		}

		bindCardNumber(response);
		bindRewards(paymentState, response);

	}

	public void bindCardNumber(SypiResponse response) {
		// Without a temporary pass, every card field and its label is hidden.
		CardDetails cardDetails = response.getTempPass();
		if (cardDetails != null) {
			String accountNumber = cardDetails.getAccountNumber();
			if (!TextUtils.isEmpty(accountNumber)) {
				Matcher matcher = cardNumberPattern.matcher(accountNumber);
				// For "1234567812345678" this gives "1234 5678 1234 5678"; a value without sixteen
				// consecutive digits is left unchanged.
				accountNumber = matcher.replaceFirst("$1 $2 $3 $4");
			}

			showTextWithLabel(this.accountNumber, this.accountNumberLabel, accountNumber);
			showTextWithLabel(this.cvv, this.cvvLabel, cardDetails.getSecurityCode());
			String validDate = cardDetails.getPassExpiryDate();

			// If parsing throws, the exception is swallowed and the unparsed string is shown. A
			// null parse result becomes an empty string, which hides the pair.
			try {
				if (!TextUtils.isEmpty(validDate)) {
					Date date = inputDateFormat.parse(validDate);
					validDate = (date == null) ? "" : outputDateFormat.format(date);
				}
			} catch (Throwable ignored) {

			}

			showTextWithLabel(this.validDate, this.validLabel, validDate);

		} else {
			accountNumberLabel.setVisibility(GONE);
			accountNumber.setVisibility(GONE);
			cvvLabel.setVisibility(GONE);
			cvv.setVisibility(GONE);
			validLabel.setVisibility(GONE);
			validDate.setVisibility(GONE);
		}
	}

	/**
	 * Unlike setTextOrHidePair, this sets both views visible when a value is present, so it can
	 * show rows again that an earlier bind hid.
	 */
	public static void showTextWithLabel(TextView textView, TextView labelView, String value) {
		if (TextUtils.isEmpty(value)) {
			textView.setVisibility(GONE);
			labelView.setVisibility(GONE);
		} else {
			textView.setVisibility(VISIBLE);
			labelView.setVisibility(VISIBLE);
			textView.setText(value);
		}
	}

	/**
	 * Applies label texts and value colors for the limit and card rows and styles the agreement
	 * and risk pricing buttons. It sets no values.
	 */
	public final void bindCreditLimits(StyleService state) {
		PaletteStyler styler = state.getPalette();
		state.getRef("apply", "approval", "creditLimit").applyLabel(creditLimitLabel);
		styler.styleOnSurfaceText(creditLimit);
		state.getRef("apply", "approval", "tempCreditLimit").applyLabel(tempLimitLabel);
		styler.styleOnSurfaceText(tempLimit);
		state.getRef("apply", "approval", "accountNumber").applyLabel(accountNumberLabel);
		styler.styleOnSurfaceText(accountNumber);
		state.getRef("apply", "approval", "cvv").applyLabel(cvvLabel);
		styler.styleOnSurfaceText(cvv);
		state.getRef("apply", "approval", "expirationDate").applyLabel(validLabel);
		styler.styleOnSurfaceText(validDate);
		state.getRef("apply", "approval", "agreementButton").applyButtonPrimary(agreementButton);
		state.getRef("apply", "approval", "riskPricingButton").applyButtonPrimary(riskPricingButton);
	}

	/**
	 * Caches each child by id; a field is null if the layout lacks its id.
	 */
	public final void findViews() {
		titleGroup = findViewById(R.id.titleGroup);
		rewardGroup = findViewById(R.id.rewardGroup);
		creditLimitGroup = findViewById(R.id.creditLimitGroup);
		cardArt = findViewById(R.id.cardArt);
		barcodeView = findViewById(R.id.ivBarcode);
		registerButton = findViewById(R.id.applyRegister);
		callToActionButton = findViewById(R.id.btnCallToAction);
		title = findViewById(R.id.tvTitle);
		infoTitle = findViewById(R.id.tvInfoTitle);
		creditLimitLabel = findViewById(R.id.tvCreditLimitLabel);
		creditLimit = findViewById(R.id.tvCreditLimit);
		tempLimitLabel = findViewById(R.id.tvTempLimitLabel);
		tempLimit = findViewById(R.id.tvTempLimit);
		accountNumberLabel = findViewById(R.id.tvAccountNumberLabel);
		accountNumber = findViewById(R.id.tvAccountNumber);
		cvvLabel = findViewById(R.id.tvCvvLabel);
		cvv = findViewById(R.id.tvCvv);
		validLabel = findViewById(R.id.tvValidLabel);
		validDate = findViewById(R.id.tvValid);
		agreementButton = findViewById(R.id.btnAgreement);
		riskPricingButton = findViewById(R.id.btnRbp);
		offerTitle = findViewById(R.id.tvOfferTitle);
		rewardNumber = findViewById(R.id.tvRewardNumber);
		offerSubtitle = findViewById(R.id.tvOfferSubtitle);
		rewardCodeLabel = findViewById(R.id.tvRewardCodeLabel);
		rewardCode = findViewById(R.id.tvRewardCode);
		serialNumberLabel = findViewById(R.id.tvSerialNumberLabel);
		serialNumber = findViewById(R.id.tvSerialNumber);
		expirationDateLabel = findViewById(R.id.tvExpirationDateLabel);
		expirationDate = findViewById(R.id.tvExpirationDate);
		bottomLegal = findViewById(R.id.tvBottomLegal);
		legalPhoneButton = findViewById(R.id.btnLegalPhone);
		legalFooter = findViewById(R.id.tvLegalFooter);
	}
}
