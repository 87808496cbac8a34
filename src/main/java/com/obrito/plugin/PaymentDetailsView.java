/*
 * Scroll view that shows one payment's amount, dates, description and status, with a cancel button
 * for payments still open. It is filled one of two ways. bindPayment reads a Transaction and also
 * decides status and cancel visibility, while bindTransaction reads notification arguments and
 * hides both groups. Both paths style the labels first and wire the cancel button, whose tap calls
 * the presenter, so setPresenter must be called before the button is used.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

import com.obrito.plugin.utility.SypiLog;

public class PaymentDetailsView
  extends ScrollView {
  /**
   * Receives the cancel-button tap and stays null until setPresenter runs.
   */
  public PaymentDetailsCancelController presenter;
  public View headerContainer;
  public ViewGroup detailsContainer;
  public Group statusGroup;
  public Group cancelGroup;
  public View firstDivider;
  public TextView amountLabel;
  public TextView scheduledDateLabel;
  public TextView processedDateLabel;
  public TextView descriptionLabel;
  public TextView statusLabel;
  public TextView amountValue;
  public TextView scheduledDateValue;
  public TextView processedDateValue;
  public TextView descriptionValue;
  public TextView statusValue;
  public AppCompatButton cancelButton;
 
  public PaymentDetailsView(Context context) {
    super(context);
    initViews(context);
  }
 
  public void setPresenter(PaymentDetailsCancelController presenter) {
    this.presenter = presenter;
  }
 
  /**
   * Each label gets a TextLabeler built from its own style reference, while each value uses the
   * shared on-surface text style. The status label reads its reference from the
   * transaction-details section rather than the payment-details one.
   */
  private void setStyle(StyleService state) {
    PaletteStyler styler = state.getPalette();
    styler.setAccentBackground(headerContainer);
 
    detailsContainer.setBackgroundColor(styler.surfaceColor());
    TextLabeler labeler = new TextLabeler(state.getRef("activity", "paymentDetails", "amount"), styler);
 
    labeler.styleLabel(amountLabel);
    styler.styleOnSurfaceText(amountValue);
 
    labeler = new TextLabeler(state.getRef("activity", "paymentDetails", "scheduledDate"), styler);
 
    labeler.styleLabel(scheduledDateLabel);
    styler.styleOnSurfaceText(scheduledDateValue);
 
    labeler = new TextLabeler(state.getRef("activity", "paymentDetails", "processedDate"), styler);
 
    labeler.styleLabel(processedDateLabel);
    styler.styleOnSurfaceText(processedDateValue);
 
    labeler = new TextLabeler(state.getRef("activity", "paymentDetails", "description"), styler);
 
    labeler.styleLabel(descriptionLabel);
    styler.styleOnSurfaceText(descriptionValue);
 
    labeler = new TextLabeler(state.getRef("activity", "transactionDetails", "status"), styler);
 
    labeler.styleLabel(statusLabel);
    styler.styleOnSurfaceText(statusValue);
 
    state.getRef("activity", "cancelPayment", "cancelPaymentButton").applyButtonTertiary(cancelButton);
 
    // divider0 is the same view as firstDivider, so it is colored even when hidden.
    setDividerColor(styler.quaternaryColor());
  }
 
  public final void hideStatusGroups() {
    statusGroup.setVisibility(View.GONE);
    cancelGroup.setVisibility(View.GONE);
  }
 
  public final void bindCancelButton() {
    cancelButton.setOnClickListener(view -> presenter.showCancelDialog());
  }
 
  /**
   * With an amount present, this fills amount, processed date and description from the arguments
   * and hides the scheduled-date row. The date goes into the processed field, not the scheduled
   * one. A null amount only logs and leaves every field as inflated.
   */
  public final void showTransactionNotification(TransactionArgs args) {
    if (args.getAmount() != null) {
      String tag = this.getClass().getCanonicalName();
 
      SypiLog.d(
        "RLTL",
        tag +
          " :: TransactionPushNotification :: " +
          args.getAmount()
      );
      // The amount is read as cents through intValue, so any fractional part is dropped.
      amountValue.setText(AppUtils.formatCents(args.getAmount().intValue()));
      String scheduledDate = formatDate(args.getDate());
      processedDateValue.setText(scheduledDate);
      descriptionValue.setText(getTransactionTitle(args));
      firstDivider.setVisibility(View.GONE);
      scheduledDateLabel.setVisibility(View.GONE);
      scheduledDateValue.setVisibility(View.GONE);
    } else {
      String tag = this.getClass().getCanonicalName();
 
      SypiLog.d(
        "RLTL",
        tag +
          " :: TransactionPushNotification :: null amount"
      );
    }
  }
 
  public final String getTransactionTitle(TransactionArgs args) {
    // An empty title falls back to the literal "Payment".
    if (!args.getTitle().isEmpty()) {
      return args.getTitle();
    }
 
    return "Payment";
  }
 
  /**
   * Five dividers, divider0 through divider4, all take the same color.
   */
  public final void setDividerColor(int color) {
    findViewById(R.id.divider0).setBackgroundColor(color);
    findViewById(R.id.divider1).setBackgroundColor(color);
    findViewById(R.id.divider2).setBackgroundColor(color);
    findViewById(R.id.divider3).setBackgroundColor(color);
    findViewById(R.id.divider4).setBackgroundColor(color);
  }
 
  public void bindPayment(StyleService state, Transaction payment) {
    setStyle(state);
    bindPaymentDetails(payment);
    bindCancelButton();
  }
 
  public void bindTransaction(StyleService state, TransactionArgs args) {
    setStyle(state);
    showTransactionNotification(args);
    bindCancelButton();
    // Status and cancel groups are hidden after binding, so a notification view never offers
    // cancel.
    hideStatusGroups();
  }
 
  public final void bindPaymentDetails(Transaction payment) {
    amountValue.setText(AppUtils.formatCents(payment.getAmount()));
    String scheduledDate = formatDate(payment.getScheduledDate());
    scheduledDateValue.setText(formatDate(payment.getScheduledDate()));
    // The row is shown or hidden based on the formatted result, not the raw input.
    if (TextUtils.isEmpty(scheduledDate)) {
      firstDivider.setVisibility(View.GONE);
      scheduledDateValue.setVisibility(View.GONE);
      scheduledDateLabel.setVisibility(View.GONE);
    } else {
      firstDivider.setVisibility(View.VISIBLE);
      scheduledDateValue.setVisibility(View.VISIBLE);
      scheduledDateLabel.setVisibility(View.VISIBLE);
    }
    Transaction.TransactionStatus status = payment.getStatusEnum();
    statusValue.setText(AppUtils.capitalize(status.name()));
    // Terminal statuses show the posted date. Any other status puts its label resource in the
    // processed-date field instead.
    if (status.isTerminal()) {
      processedDateValue.setText(formatDate(payment.getPostedDate()));
    } else {
      processedDateValue.setText(payment.getStatusEnum().getLabelRes());
    }
    descriptionValue.setText(payment.getDescription());
    // Cancel visibility follows the same status read above.
    updateCancelVisibility(status);
  }
 
  public final void updateCancelVisibility(Transaction.TransactionStatus status) {
    // Only PENDING and SCHEDULED show cancel, and every other status hides it.
    if ((status == Transaction.TransactionStatus.PENDING) || (status == Transaction.TransactionStatus.SCHEDULED)) {
      cancelGroup.setVisibility(View.VISIBLE);
    } else {
      cancelGroup.setVisibility(View.GONE);
    }
  }
 
  public final String formatDate(String inputDate) {
    // Parses with the short date format and writes the result back in the long one.
    return AppUtils.reformatDate(AppUtils.shortDateFormat, AppUtils.longDateFormat, inputDate);
  }
 
  public final void initViews(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.sypi_payment_details_view, this, true);
    // -1 is MATCH_PARENT for width and height, and fill-viewport stretches the content to at least
    // the scroll view's height.
    setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    setFillViewport(true);
    headerContainer = findViewById(R.id.payment_details_header_container);
    firstDivider = findViewById(R.id.divider0);
    detailsContainer = ((ViewGroup)findViewById(R.id.payment_details_container));
    amountLabel = ((TextView)findViewById(R.id.amount_label));
    amountValue = ((TextView)findViewById(R.id.amount_value));
    scheduledDateLabel = ((TextView)findViewById(R.id.scheduled_date_label));
    scheduledDateValue = ((TextView)findViewById(R.id.scheduled_date_value));
    processedDateLabel = ((TextView)findViewById(R.id.processed_date_label));
    processedDateValue = ((TextView)findViewById(R.id.processed_date_value));
    descriptionLabel = ((TextView)findViewById(R.id.description_label));
    descriptionValue = ((TextView)findViewById(R.id.description_value));
    statusLabel = ((TextView)findViewById(R.id.status_label));
    statusValue = ((TextView)findViewById(R.id.status_value));
    statusGroup = ((Group)findViewById(R.id.status_group));
    cancelButton = ((AppCompatButton)findViewById(R.id.cancel_payment_button));
    cancelGroup = ((Group)findViewById(R.id.cancel_button_group));
  }
}
