/*
 * Confirmation screen built on BaseConfirmView whose content is an AutoPaySummaryContentView
 * created during construction; setAutoPay binds the model into that content and applyTheme styles
 * its title and the inherited primary and secondary buttons.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

/**
 * Confirmation screen that wraps an AutoPaySummaryContentView as its content.
 */
public class AutoPaySummaryView extends BaseConfirmView {

    public AutoPaySummaryContentView summaryView;

    public AutoPaySummaryView(Context context) {
        this(context, null);
    }

    public AutoPaySummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPaySummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addContent(createSummaryView(context));
    }

    public View createSummaryView(Context context){
        summaryView = new AutoPaySummaryContentView(context);
        summaryView.setMessageVisibility(true, false);
        return summaryView;
    }


    public void setAutoPay(AutoPay autoPay){
        // summaryView is assigned in the constructor, so this can be called any time after
        // construction.
        summaryView.bindAutoPay(autoPay, false);
    }

    @Override
    public void applyTheme(StyleService strings) {
        // The base theme is applied first, then the summary strings are bound, and finally the
        // title and both button labels are set from the autopay summary entries.
        super.applyTheme(strings);
        summaryView.bindSummary(strings);
        strings.getRef("autopay", "summary", "title").applyText(summaryView.titleView);
        strings.getRef("autopay", "summary", "submitButton").applyButtonAlternate(primaryButton);
        strings.getRef("autopay", "summary", "cancelButton").applyButtonTertiary(secondaryButton);
    }

}
