/*
 * Scrollable detail screen for one card transaction, filled either from a Transaction or from
 * push-notification arguments. Both entry points first style the views from the StyleService
 * palette and text refs, then bind values. The push path also hides the status and item-summary
 * sections and the processed-date row. initViews inflates the layout and caches view references
 * once in the constructor, and later methods use those references directly. Dates arrive in
 * AppUtils's short format and are shown in its long format.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.obrito.plugin.utility.SypiLog;

/**
 * Has only the Context constructor, so it is created in code rather than inflated from XML with
 * attributes.
 */
public class TransactionDetailsView extends ScrollView {
    public CardView itemSummaryCard;
    public TextView transactionDateLabel;
    public TextView transactionDateValue;
    public TextView processedDateLabel;
    public TextView processedDateValue;
    public TextView locationLabel;
    public TextView locationValue;
    public TextView amountLabel;
    public TextView amountValue;
    public TextView itemSummaryLabel;
    public TextView itemSummaryDetails;
    public TextView statusLabel;
    public TextView statusValue;

    public ImageView recurringChargeIcon;
    public TextView    recurringChargeValue;
    public LinearLayout recurringChargeContainer;
    public ViewGroup transactionDetailsContainer;
    public View headerContainer;
    public ViewGroup itemSummaryContainer;
    public View firstDivider;
    /**
     * A ConstraintLayout Group, so one visibility change applies to every view it references.
     */
    public Group statusGroup;

    public TextView getTransactionDateValue() {
        return transactionDateValue;
    }

    public TextView getProcessedDateValue() {
        return processedDateValue;
    }

    public TextView getLocationValue() {
        return locationValue;
    }

    public TextView getItemSummaryDetails() { return itemSummaryDetails; }

    public TextView getTvStatusValue() { return statusValue; }

    public TextView getTvRecurringCharge() { return recurringChargeValue; }

    public TextView getAmountValue() {
        return amountValue;
    }

    public TransactionDetailsView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * bindTransaction never resets the status group, the item summary container, the first divider
     * or the processed-date row. These stay hidden if this instance earlier showed a push
     * notification.
     */
    public void showTransaction(StyleService StyleService, Transaction transaction) {
        setStyle(StyleService);
        bindTransaction(StyleService, transaction);
    }

    public void showPushNotification(StyleService StyleService, TransactionArgs transactionArgs) {
        setStyle(StyleService);
        bindPushNotification(transactionArgs);
        // Runs after binding, and hides these sections even when a null amount left the fields
        // unbound.
        hideOptionalSections();
    }

    public final void hideOptionalSections() {
        statusGroup.setVisibility(GONE);
        itemSummaryContainer.setVisibility(GONE);
    }

    public final void initViews(Context context) {
        // Inflates into this ScrollView with attachToRoot true, so the findViewById calls below
        // search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.sypi_transaction_details_view, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stretches the content to at least the viewport height, so backgrounds still fill the
        // screen when details are short.
        setFillViewport(true);

        headerContainer = findViewById(R.id.transaction_details_header_container);
        firstDivider = findViewById(R.id.divider1);
        transactionDetailsContainer = findViewById(R.id.transaction_details_container);
        itemSummaryContainer = findViewById(R.id.item_summary_container);
        amountLabel = findViewById(R.id.amount_label);
        amountValue = findViewById(R.id.amount_value);

        recurringChargeContainer = findViewById(R.id.llRecurringChargeContainer);
        recurringChargeIcon = findViewById(R.id.ivRecurringCharge);
        recurringChargeValue = findViewById(R.id.tvRecurringCharge);

        transactionDateLabel = findViewById(R.id.transaction_date_label);
        transactionDateValue = findViewById(R.id.transaction_date_value);
        processedDateLabel = findViewById(R.id.processed_date_label);
        processedDateValue = findViewById(R.id.processed_date_value);
        locationLabel = findViewById(R.id.location_label);
        locationValue = findViewById(R.id.location_value);
        itemSummaryCard = findViewById(R.id.item_summary_cardView);
        itemSummaryLabel = findViewById(R.id.item_summary_label);
        itemSummaryDetails = findViewById(R.id.item_summary_details);
        statusLabel = findViewById(R.id.status_label);
        statusValue = findViewById(R.id.status_value);
        statusGroup = findViewById(R.id.status_group);
    }

    /**
     * Labels take both text and style from the activity/transactionDetails refs, while value views
     * only get the on-surface text style; the bind methods fill in the values afterwards.
     */
    private void setStyle(StyleService StyleService) {
        PaletteStyler style = StyleService.getPalette();
        style.setPrimaryColorBackground(headerContainer);
        style.setSurfaceBackground(transactionDetailsContainer);
        style.setSurfaceBackground(itemSummaryContainer);
        StyleService.getRef("activity",  "transactionDetails", "amount").applyLabel(amountLabel);
        style.styleOnSurfaceText(amountValue);
        StyleService.getRef("activity",  "transactionDetails", "transactionDate").applyLabel(transactionDateLabel);
        style.styleOnSurfaceText(transactionDateValue);
        StyleService.getRef("activity",  "transactionDetails", "processedDate").applyLabel(processedDateLabel);
        style.styleOnSurfaceText(processedDateValue);
        StyleService.getRef("activity",  "transactionDetails", "location").applyLabel(locationLabel);
        style.styleOnSurfaceText(locationValue);
        StyleService.getRef("activity",  "transactionDetails", "status").applyLabel(statusLabel);
        style.styleOnSurfaceText(statusValue);
        StyleService.getRef("activity",  "transactionDetails", "itemSummary").applyLabel(itemSummaryLabel);
        style.styleOnSurfaceText(itemSummaryDetails);
        itemSummaryDetails.setAlpha(0.6f);

        // The recurring row is styled even when the binding later hides it.
        style.setBackgroundColorByKey(recurringChargeContainer, "quaternary");
        style.tintImage(recurringChargeIcon, "primary");
        setDividerColor(style.dividerColor());
    }

    /**
     * Looks up the dividers by id on each call rather than caching them; if an id is missing from
     * the layout, findViewById returns null and the call throws.
     */
    public final void setDividerColor(int color) {
        findViewById(R.id.divider0).setBackgroundColor(color);
        findViewById(R.id.divider1).setBackgroundColor(color);
        findViewById(R.id.divider2).setBackgroundColor(color);
        findViewById(R.id.divider3).setBackgroundColor(color);
    }

    public final void bindTransaction(StyleService StyleService, Transaction transaction) {
        // The Transaction amount goes straight to formatCents, while the push path first narrows
        // its amount with intValue.
        amountValue.setText(AppUtils.formatCents(transaction.getAmount()));
        final String formattedDate = formatDate(transaction.getEffectiveDate());
        transactionDateValue.setText(formattedDate);
        // Both date rows show the same effective date, the only date read from the Transaction.
        processedDateValue.setText(formattedDate);
        locationValue.setText(transaction.getDescription());
        statusValue.setText(transaction.getStatusEnum().getLabelRes());
        String skuDetails = transaction.getSkuDetails();
        // The item summary card shows only when the skuDetails config flag is true (default false)
        // and the transaction has non-empty SKU text.
        if (StyleService.getConfigReader().getBoolean("skuDetails", false) && !TextUtils.isEmpty(skuDetails)) {
            itemSummaryDetails.setText(skuDetails);
            itemSummaryCard.setVisibility(View.VISIBLE);
        } else {
            itemSummaryCard.setVisibility(View.GONE);
        }
        setRecurringCharge(StyleService, transaction.getRecurringTransaction());
    }

    public final void setRecurringCharge(StyleService StyleService, Boolean recurringCharge) {
        // The Boolean is unboxed here, so callers must pass a non-null value.
        if(recurringCharge) {
            recurringChargeContainer.setVisibility(View.VISIBLE);
            recurringChargeIcon.setImageResource(R.drawable.ic_sypi_recurring_charge);
            recurringChargeIcon.setVisibility(VISIBLE);
            recurringChargeValue.setVisibility(VISIBLE);
            StyleService.getRef("activity",  "transactionDetails", "recurringChargeDescription").applyText(recurringChargeValue);
        } else {
            recurringChargeContainer.setVisibility(View.GONE);
        }
    }

    public final void bindPushNotification(TransactionArgs transactionArgs) {
        // A null amount leaves every field unbound and only logs; showPushNotification still hides
        // the optional sections afterwards.
        if (transactionArgs.getAmount() != null) {
            SypiLog.d("RLTL", this.getClass().getCanonicalName() + " :: TransactionPushNotification :: " + transactionArgs.getAmount());

            amountValue.setText(AppUtils.formatCents(transactionArgs.getAmount().intValue()));
            final String formattedDate = formatDate(transactionArgs.getDate());
            transactionDateValue.setText(formattedDate);
            // Only one date is read from the push arguments, so the divider and processed-date row
            // are hidden.
            firstDivider.setVisibility(View.GONE);
            processedDateLabel.setVisibility(View.GONE);
            processedDateValue.setVisibility(View.GONE);
            locationValue.setText(transactionArgs.getLocation());

            // No recurring flag is read from the push arguments, so the recurring row is always
            // hidden on this path.
            recurringChargeContainer.setVisibility(View.GONE);
        } else {
            SypiLog.d("RLTL", this.getClass().getCanonicalName() + " :: TransactionPushNotification :: " + "null amount" );
        }
    }

    /**
     * Converts from AppUtils's short date format to its long format.
     */
    public final String formatDate(String dateDisplay) {
        return AppUtils.reformatDate(AppUtils.shortDateFormat, AppUtils.longDateFormat, dateDisplay);
    }

}
