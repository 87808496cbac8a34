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
        theme.getFormRef("autopay", "reviewModification", "agreementMessage").applyText(footerText);
        theme.getFormRef("autopay", "reviewModification", "submitButton").applyButtonPrimary(primaryButton);
        theme.getFormRef("autopay", "reviewModification", "title").applyText(autoPayView.titleView);
        theme.getFormRef("autopay", "reviewModification", "reviewMessage").applyText(autoPayView.messageView);
    }
}
