/*
 * Drives the make-a-payment screen. It creates and binds a PaymentView, keeps the PaymentDetails
 * model in step with what the user picked, and submits the payment. Most handlers first copy the
 * amount from the view's selected option into the model, because the amount is only read from the
 * view on demand. Submission checks readiness, builds a request and hands it to
 * app.runInBackground. The response then goes to a success path, which shows confirmation, or an
 * error path, which shows a dialog or a failure screen. The view is held weakly, so it can be
 * absent and most methods check for null.
 */
package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.payments.view.PaymentOptionView;
import com.obrito.plugin.payments.view.PaymentView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class PaymentPresenter
        implements ViewProvider, ViewProvider.Titled, ToolbarAware, ToolbarConfigurable, BackHandler {
    public final PlugInManager app;
    /**
     * A weak reference does not keep a discarded view alive. It is replaced on each createView,
     * and get() may return null.
     */
    public WeakReference<PaymentView> viewRef = new WeakReference<>(null);
    /**
     * The same model object is passed on to the date, source, bank-edit and confirmation
     * presenters created here.
     */
    public final PaymentDetails paymentModel;
    public final AnalyticsTracker tracker;

    public PaymentPresenter(PlugInManager application, PaymentDetails detail) {
        app = application;
        paymentModel = detail;
        tracker = application.getEventTracker();
    }

    @Override
    public PaymentView createView(Context ctx) {
        // The old view's listener is cleared before the new view is created, so a replaced view
        // can no longer call back into this presenter.
        PaymentView current = viewRef.get();
        if (current != null) {
            current.setListener((PaymentPresenter) null);
        }

        PaymentView newView = createPaymentView(ctx);
        viewRef = new WeakReference<>(newView);
        newView.applyStyle(app.getProfileFlow());
        newView.setListener(this);
        // Binding is posted to the UI thread and runs after the listener and style are set on the
        // new view.
        refreshView();
        tracker.buildScreenView("make a payment").prs("1").send();
        return newView;
    }

    @Override
    public void onBackPressed() {
        tracker.buildLabeledEvent("payments", "make a payment navigation", "tap back").send();
    }

    @Override
    public void onViewDetached() {

    }

    /**
     * Saves the current amount, filters pending payments from the menu controller's items, then
     * sets the pending list for the selected bank before opening the date screen. With no bank
     * selected, the pending list is set to an empty list.
     */
    public void loadPaymentData() {
        PaymentView view = viewRef.get();
        int currentAmount = paymentAmountFromView(view);
        paymentModel.setAmountCents(currentAmount);

        List accounts = app.getMenuController().getPayments((AccountFilter) null).getItems();
        paymentModel.filterPendingPayments(accounts);
        String targetBankId = paymentModel.getSelectedBankId();
        if (targetBankId == null) {
            paymentModel.setPendingItems(Collections.emptyList());
        } else {
            paymentModel.setPendingItems(app.getMenuController().getPendingPayments(targetBankId));
        }
        app.getActiveView().navigate(FlowScreen.ACCOUNT, new PaymentDatePresenter(app, paymentModel));

        tracker.buildLabeledEvent("payments", "change selected date", "tap").send();
    }

    public void onEditBanksClicked() {
        PaymentView view = viewRef.get();
        int currentAmount = paymentAmountFromView(view);
        paymentModel.setAmountCents(currentAmount);

        BankEditPresenter presenter = new BankEditPresenter(app, paymentModel, 0);
        app.getActiveView().navigate(presenter);

        tracker.buildLabeledEvent("payments", "edit banks", "tap").send();
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        app.getProfileFlow().getRef("payment", "makePayment", "screenTitle").applyText(control.getTitleView());
    }

    public void onViewAllBanksClicked() {
        PaymentView view = viewRef.get();
        int currentAmount = paymentAmountFromView(view);
        paymentModel.setAmountCents(currentAmount);

        app.getActiveView().navigate(FlowScreen.ACCOUNT, new PaymentSourcePresenter(app, paymentModel));

        tracker.buildLabeledEvent("payments", "view all banks", "tap").send();
    }

    /**
     * Returns early when validation fails; that call also updates the continue button. The request
     * is built before the background work starts, from the model's amount, calculated date, count
     * text and selected bank id.
     */
    public void onSubmitPayment() {
        if (!validateAndUpdateButton()) {
            return;
        }

        app.getActiveView().showLoadingMessage("Submitting your payment...");
        final SypiRequest paymentRequest = PaymentRequests2.makePayment(app.getStateMachine().getToken(),
                paymentModel.getAmountCents(), paymentModel.getCalculatedDate(), paymentModel.getPaymentCountText(),
                paymentModel.getSelectedBankId());
        tracker.buildLabeledEvent("payments", "submit", "tap").send();

        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt only cuts the 200 ms pause short; the request is still sent.
                    Thread.sleep(200L);
                } catch (InterruptedException ex) {
                    // ignore wakeup
                }
                ApiResponse response = ApiResponse.fromRequest(paymentRequest);
                // Only the exact status string "200" counts as success; for example, "201" goes to
                // onPaymentError.
                if ("200".equals(response.getStatusCode())) {
                    onPaymentSuccess(response);
                } else {
                    onPaymentError(response);
                }
                // The loading message is hidden after whichever handler ran.
                app.getActiveView().hideLoading();
            }
        });
    }

    /**
     * Pops the ACCOUNT stack with the "o" argument and pushes a PaymentFailureScreen.
     * onPaymentError uses this for every status outside 400–499.
     */
    public void navigateToPaymentsHome() {
        NavigationEvent.ActionBuilderBase builder = new NavigationEvent.ActionBuilderBase();
        builder.pop(FlowScreen.ACCOUNT, "o")
                .push(FlowScreen.ACCOUNT, new PaymentFailureScreen(app));
        app.getActiveView().navigate(builder.build());
    }

    /**
     * The view is read again inside the posted runnable, because it may be gone by the time the
     * runnable runs. The due-date calculator is reset before the model is bound.
     */
    public void refreshView() {
        UiThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                PaymentView view = viewRef.get();
                if (view != null) {
                    paymentModel.resetDueDateCalculator();
                    view.bind(paymentModel);
                    validateAndUpdateButton();
                }
            }
        });
    }

    public void onResume() {
        validateAndUpdateButton();
    }

    @Override
    public boolean canGoBack() {
        return app.getActiveView().canGoBack();
    }

    /**
     * Returns 0 when there is no view or no selected option. In custom mode the amount comes from
     * AppUtils.parseDigits on the option's text. Otherwise the option's index selects a
     * DropdownOption from the model, and that option's value is returned.
     */
    public int paymentAmountFromView(PaymentView view) {
        if (view == null) {
            return 0;
        }

        PaymentOptionView paymentOption = view.getSelectedPaymentOption();
        if (paymentOption == null) {
            return 0;
        }

        if (paymentOption.getMode() == PaymentOptionView.Mode.MODE_CUSTOM) {
            String text = paymentOption.getRightItemViewText();
            return AppUtils.parseDigits(text);
        } else {
            int index = paymentOption.getIndex();
            DropdownOption selectedOption = (DropdownOption) paymentModel.getPaymentOptions().get(index);
            return selectedOption.getValue();
        }
    }

    /**
     * Must be called while the view is attached, because the weak reference is read here without a
     * null check.
     */
    public void onPaymentAmountSelected(int index) {
        paymentModel.setPaymentCount(index);
        paymentModel.setAmountCents(paymentAmountFromView(viewRef.get()));
        // A custom entry that yields 0 is rewritten in the field as "$0.00".
        if (paymentModel.getAmountCents() == 0
                && viewRef.get().getSelectedPaymentOption().getMode()
                == PaymentOptionView.Mode.MODE_CUSTOM) {
            viewRef.get().getSelectedPaymentOption().getRightEditText().setText("$0.00");
        }

        // The keyboard stays up only when the last option is chosen. For example, with 4 options,
        // index 3 keeps it and indexes 0–2 hide it.
        int lastIndex = paymentModel.getPaymentOptions().size() - 1;
        if (index != lastIndex) {
            viewRef.get().hideKeyboard();
        }
        trackPaymentAmount(tracker, (DropdownOption) paymentModel.getPaymentOptions().get(index));
        validateAndUpdateButton();
    }

    public void onPaymentError(ApiResponse response) {
        // Statuses 400–499 are tracked and show the server's message in a dialog. Any other status
        // goes to the failure screen.
        if (isClientError(response.getStatusCodeValue())) {
            tracker.buildScreenView("make a payment error alert")
                    .cd7(response.getMessageText())
                    .send();
            String message = response.getMessageText();
            ErrorDialogs.showMessageDialog(message);
        } else {
            navigateToPaymentsHome();
        }
    }

    public void onPaymentSourceSelected(int index) {
        BankAccount bankAccount = (BankAccount) paymentModel.getBankAccounts().get(index);
        paymentModel.setSelectedBankId(bankAccount.getBankId());
        tracker.buildLabeledEvent("payments", "select payment source", "tap").send();
    }

    public void onPaymentConfirmed(ApiResponse response) {
        // The confirmation number is stored in the model through setDueDateText. The confirmation
        // presenter then receives that same model.
        String confirmationNumber = JsonTool.getStringOrEmpty(response.getRawJson(), "confirmation_number");
        paymentModel.setDueDateText(confirmationNumber);
        NavigationEvent.ActionBuilderBase builder = new NavigationEvent.ActionBuilderBase();
        builder.pop(FlowScreen.ACCOUNT, "o")
                .push(FlowScreen.ACCOUNT, new PaymentConfirmationPresenter(app, paymentModel));
        app.getActiveView().navigate(builder.build());
    }

    /**
     * The amount is re-read from the view on every call, so isReadyToPay always sees the current
     * input. If the view is gone, this returns false and changes nothing.
     */
    public boolean validateAndUpdateButton() {
        PaymentView view = viewRef.get();
        if (view == null) {
            return false;
        }
        paymentModel.setAmountCents(paymentAmountFromView(view));
        boolean ready = paymentModel.isReadyToPay();
        view.setContinueButtonEnabled(ready);
        return ready;
    }

    public PaymentView createPaymentView(Context ctx) {
        return new PaymentView(ctx);
    }

    /**
     * Clears the session store and the menu controller before navigating. Navigation to
     * confirmation happens before the scheduled payment is reported to the tracker.
     */
    public void onPaymentSuccess(ApiResponse response) {
        app.getSessionStore().clear();
        app.getMenuController().clearAll();
        onPaymentConfirmed(response);
        onConfirmationReceived(response.getRawJson());
    }

    public void onConfirmationReceived(JsonObject payload) {
        PaymentRequests.SchedulePaymentRequest request = new PaymentRequests.SchedulePaymentRequest();
        request.fromPayment(paymentModel, JsonTool.getStringOrEmpty(payload, "confirmation_number"));
        tracker.track(request);
    }

    public void trackPaymentAmount(AnalyticsTracker tracker, DropdownOption option) {
        tracker.buildLabeledEvent("payments", "select payment amount", option.getDescription().toLowerCase()).send();
    }

    /**
     * The range is 400 inclusive to 500 exclusive: 404 gives true, 500 gives false.
     */
    public final boolean isClientError(int statusCode) {
        return statusCode >= 400 && statusCode < 500;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public String getTitle() {
        return "cd";
    }
}
