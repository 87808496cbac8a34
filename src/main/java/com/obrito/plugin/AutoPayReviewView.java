/*
 * Confirmation screen that shows an auto-pay summary before it is submitted. It places an
 * AutoPaySummaryContentView inside the BaseConfirmView layout and styles that view, the footer and
 * both buttons from the autopay review entries of the theme.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayReviewView extends BaseConfirmView {
	public AutoPaySummaryContentView autoPayView;

	public View createView(Context ctx) {
		// Keeps the content view in autoPayView so that applyTheme and setAutoPay can reach it;
		// the three-argument constructor calls this once and adds the result.
		return autoPayView = new AutoPaySummaryContentView(ctx);
	}

	public AutoPayReviewView(Context ctx) {
		this(ctx, null);
	}

	@Override
	public void applyTheme(StyleService theme) {
		super.applyTheme(theme);
		autoPayView.bindSummary(theme);
		theme.getRef("autopay", "review", "agreementMessage").applyText(footerText);
		theme.getRef("autopay", "review", "submitButton").applyButtonPrimary(primaryButton);
		theme.getRef("autopay", "review", "cancelButton").applyButtonSecondary(secondaryButton);
		theme.getRef("autopay", "review", "title").applyText(autoPayView.titleView);
		theme.getRef("autopay", "review", "reviewMessage").applyText(autoPayView.messageView);
		// Uses the large warning icon, tinted with the palette's accent color.
		autoPayView.setIcon(R.drawable.sypi_ic_warning_big, theme.getPalette().accentColor());
		autoPayView.setMessageVisibility(true, true);
	}

	public AutoPayReviewView(Context ctx, AttributeSet attributeSet) {
		this(ctx, attributeSet, 0);
	}

	public AutoPayReviewView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		addContent(createView(ctx));
	}

	/**
	 * Passes the model straight to the summary view, which does the display.
	 */
	public void setAutoPay(AutoPay autoPay) {
		autoPayView.setAutoPay(autoPay);
	}
}
