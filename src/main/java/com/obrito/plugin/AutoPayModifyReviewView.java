package com.obrito.plugin;

import android.content.Context;

/**
 * The review card for changing an existing AutoPay: the review card with the modification texts.
 */
public class AutoPayModifyReviewView extends AutoPayReviewView {

    public AutoPayModifyReviewView(Context context) {
        super(context);
    }

    public void applyStyle(StyleService theme) {
        applyTheme(theme);
        theme.getRef("autopay", "reviewModification", "agreementMessage").applyText(footerText);
        theme.getRef("autopay", "reviewModification", "submitButton").applyButtonPrimary(primaryButton);
        theme.getRef("autopay", "reviewModification", "title").applyText(autoPayView.titleView);
        theme.getRef("autopay", "reviewModification", "reviewMessage").applyText(autoPayView.messageView);
    }
}
