/*
 * Builds the card for cancelling autopay. It is a floating card whose content is a summary form
 * with both messages shown and no payment date. When the theme is applied, the texts, buttons and
 * warning icon come from the autopay cancel refs. The form is created in the constructor, so
 * setAutoPay and applyTheme always find it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obrito.plugin.model.AutoPay;

public class AutoPayCancelView extends FloatingCardView
{
    public AutoPaySummaryContentView cancelForm;

    /**
     * The shorter constructors pass null attributes and a zero default style to the full one.
     */
    public AutoPayCancelView(Context context)
    {
        this(context, null);
    }

    public AutoPayCancelView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoPayCancelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        addContent(createCancelForm(context));
    }

    public void setAutoPay(AutoPay autoPay)
    {
        cancelForm.setAutoPay(autoPay);
    }

    public View createCancelForm(final Context context)
    {
        cancelForm = new AutoPaySummaryContentView(context);
        cancelForm.setMessageVisibility(true, true);
        cancelForm.setPaymentDateVisible(false);

        return cancelForm;
    }

    @Override
    public void applyTheme(final StyleService service)
    {
        // The base card is styled first, and the refs below then set the cancel-specific footer,
        // buttons and form texts.
        super.applyTheme(service);

        cancelForm.bindSummary(service);
        service.getRef("autopay", "cancel", "agreementMessage").applyText(footerText);
        service.getRef("autopay", "cancel", "submitButton").applyButtonAlternate(primaryButton);
        service.getRef("autopay", "cancel", "cancelButton").applyButtonTertiary(secondaryButton);
        service.getRef("autopay", "cancel", "title").applyText(cancelForm.titleView);
        service.getRef("autopay", "cancel", "reviewMessage").applyText(cancelForm.messageView);
        cancelForm.setIcon(R.drawable.sypi_ic_warning_big, service.getPalette().accentColor());
    }
}
