/*
 * Shows an autopay summary made of a message area with an optional icon and rows for payment
 * amount, date and method. The constructor inflates the layout into this vertical LinearLayout,
 * caches its children, and hides the message and icon. bindSummary applies colors and label texts
 * from the style service, while bindAutoPay or setAutoPay fill the value rows from an AutoPay.
 * setIcon, setMessageVisibility and setPaymentDateVisible toggle parts afterward.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.obrito.plugin.model.AutoPay;

public class AutoPaySummaryContentView extends LinearLayout {

	public LinearLayout messageLayout, paymentLayout, paymentDateLayout;
	public ImageView messageIcon;

	public TextView messageView, titleView, paymentAmountText, paymentAmountValue, paymentDateText, paymentDateValue, paymentMethodText, paymentMethodValue;

	public AutoPaySummaryContentView(Context context) {
		// Both shorter constructors delegate to the three-argument one, so every construction path
		// inflates the layout.
		this(context, null);
	}

	public AutoPaySummaryContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoPaySummaryContentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ViewGroup.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		inflateViews(context);
	}

	public void bindSummary(StyleService state) {
		PaletteStyler palette = state.getPalette();
		setTextColors(palette.onSurfaceColor(), titleView, messageView);
		setTextColors(palette.onBackgroundColor(), paymentAmountText, paymentMethodText, paymentDateText,
				paymentAmountValue, paymentMethodValue, paymentDateValue);
		// The divider comes from the payment row container and is tinted only if that container
		// has one.
		Drawable divider = this.paymentLayout.getDividerDrawable();
		if (divider != null) {
			divider.setTint(palette.quaternaryColor());
		}
		state.getRef("autopay", "paymentAmountText").applyText(paymentAmountText);
		state.getRef("autopay", "paymentDateText").applyText(paymentDateText);
		state.getRef("autopay", "paymentMethodText").applyText(paymentMethodText);
		// The date value gets the futurePayments text here; bindAutoPay replaces it with a
		// formatted date only after submission.
		state.getRef("autopay", "futurePayments").applyText(paymentDateValue);
	}

	public void setTextColors(int color, TextView...  textViews) {
		for (TextView textView: textViews) {
			textView.setTextColor(color);
		}
	}

	public View inflateViews(Context context) {

		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, the layout's children join this LinearLayout and inflate returns
		// this view itself.
		View container = inflater.inflate(R.layout.sypi_autopay_summary_view, this, true);

		titleView = container.findViewById(R.id.contentTitle);
		messageView = container.findViewById(R.id.message);
		messageIcon = container.findViewById(R.id.messageIcon);
		messageLayout = container.findViewById(R.id.messageLayout);

		paymentLayout = container.findViewById(R.id.paymentLayout);
		paymentDateLayout = container.findViewById(R.id.paymentDateLayout);
		paymentAmountText = container.findViewById(R.id.paymentAmountText);
		paymentAmountValue = container.findViewById(R.id.paymentAmountValue);
		paymentDateText = container.findViewById(R.id.paymentDateText);
		paymentDateValue = container.findViewById(R.id.paymentDateValue);
		paymentMethodText = container.findViewById(R.id.paymentMethodText);
		paymentMethodValue = container.findViewById(R.id.paymentMethodValue);

		// hide the message and its icon by default
		messageView.setVisibility(GONE);
		messageIcon.setVisibility(GONE);

		return container;
	}

	public void bindAutoPay(AutoPay autoPay, boolean hasSubmitted) {
		// Only the other-amount option shows a formatted cent value; every other option shows its
		// description.
		if (autoPay.getPaymentOption() == AutoPay.Option.OTHER_AMOUNT) {
			paymentAmountValue.setText(AppUtils.formatCents(autoPay.getPaymentAmount()));
		} else {
			paymentAmountValue.setText(autoPay.getPaymentOptionDesc());
		}

		// The method text stays unchanged when there is no bank account or no nickname string.
		if (autoPay.getBankAccount() != null &&
				autoPay.getBankAccount().getNickNameWithLast4AccountNumbers() != null) {
			paymentMethodValue.setText(autoPay.getBankAccount().getNickNameWithLast4AccountNumbers());
		}

		// Before submission, the date row keeps the text set by bindSummary.
		if (hasSubmitted) {
			paymentDateValue.setText(PaymentDetails.formatDate(autoPay.getNextDueDate()));
		}
	}

	public void setAutoPay(AutoPay autoPay) {
		bindAutoPay(autoPay, false);
	}

	/**
	 * Shows the icon hidden at inflation and tints it with one color for all states.
	 */
	public void setIcon(int drawableResId, int tintColor) {
		messageIcon.setVisibility(View.VISIBLE);
		messageIcon.setImageResource(drawableResId);
		ImageViewCompat.setImageTintList(messageIcon, ColorStateList.valueOf(tintColor));
	}

	/**
	 * When neither flag is set, the title and the whole message container are hidden. Otherwise
	 * only the title and message text are toggled, and the container's own visibility stays as it
	 * is.
	 */
	public void setMessageVisibility(boolean hasTitleMessage, boolean hasMessage) {

		if (!hasTitleMessage && !hasMessage) {
			titleView.setVisibility(GONE);
			messageLayout.setVisibility(GONE);
		} else {
			titleView.setVisibility(hasTitleMessage ? VISIBLE : GONE);
			messageView.setVisibility(hasMessage ? VISIBLE : GONE);
		}
	}

	public void setPaymentDateVisible(boolean visible) {
		paymentDateLayout.setVisibility(visible ? VISIBLE : GONE);
	}
}
