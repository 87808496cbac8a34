/*
 * A floating card for the completed autopay state. Construction adds a summary content view with
 * its messages hidden and hides the secondary action. applyTheme passes the header, subtitle and
 * submit button refs under "autopay"/"complete" to bindCompleteView. That method styles the card
 * and summary, sets the header with a success icon, writes the subtitle into the footer and styles
 * the primary button. applyAutoPay then fills the summary.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayCompleteView extends FloatingCardView {
	
	public AutoPaySummaryContentView contentView;

	public AutoPayCompleteView(Context context) {
		this(context, null);
	}

	public AutoPayCompleteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoPayCompleteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// createContentView also stores the summary in contentView, which bindCompleteView,
		// applyAutoPay and getContentView all read.
		addContent(createContentView(context));
		setSecondaryVisible(false);
	}

	@Override
	public void applyTheme(StyleService theme) {
		bindCompleteView(theme, theme.getRef("autopay", "complete", "header"),
				theme.getRef("autopay", "complete", "subtitle"),
				theme.getRef("autopay", "complete", "submitButton"));
	}

	public AutoPaySummaryContentView getContentView() {
		return this.contentView;
	}

	public View createContentView(Context context) {
		contentView = new AutoPaySummaryContentView(context);
		contentView.setMessageVisibility(false, false);

		return contentView;
	}

	public void bindCompleteView(StyleService theme, FormRef headerText,
                                 FormRef subtitleText,
	                             FormRef buttonText) {
		// The card's base theme goes on first, then the summary's own binding, then the texts.
		super.applyTheme(theme);
		contentView.bindSummary(theme);

		setHeaderText(headerText.getValue(), headerText.getAccessibilityLabel());
		setHeaderIcon(R.drawable.sypi_ic_success_big);
		subtitleText.setTextAndDescription(footerText);

		buttonText.applyButtonTertiary(primaryButton);
	}

	public void applyAutoPay(AutoPay autoPay) {
		contentView.setAutoPay(autoPay);
	}

	public void setMessageText(FormRef message) {
		// Turns each literal backslash-n pair in the configured value into a real line break, so
		// "Done\nThanks" shows on two lines.
		footerText.setText(message.getValue().replace("\\n", "\n"));
	}
}
