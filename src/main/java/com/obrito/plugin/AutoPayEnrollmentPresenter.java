/*
 * Drives AutoPay enrolment. createView binds the AutoPay and the loaded bank list to a new view.
 * On first show it also fetches the banks on a background thread and rebinds on the UI thread when
 * they arrive. Each user change (option, bank, terms) goes through updateContinueButton, which
 * pulls the view's state into the AutoPay and decides whether Continue is enabled. Continue hands
 * that AutoPay to AutoPayReviewPresenter, and the cancel link opens the nested confirmation
 * screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.AutoPay;

import java.lang.ref.WeakReference;

/**
 * The AutoPay enrolment screen. It loads the banks that can pay (get_bank_accounts), keeps the
 * user's choices in an AutoPay, and continues to the review screen once an amount, a bank and the
 * terms are chosen. The review screen sends autopay_set.
 */
public class AutoPayEnrollmentPresenter implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager session;
    public final AnalyticsTracker analytics;
    public final AutoPay autoPay;
    /**
     * Null until the bank list loads; createView uses that null to start the fetch.
     */
    public PaymentDetails bankState;
    public boolean termsAccepted;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; each reader checks for
     * null.
     */
    public WeakReference<AutoPayView> viewRef = new WeakReference<>(null);

    public AutoPayEnrollmentPresenter(PlugInManager host, AutoPay autoPayDetails) {
        this.session = host;
        this.analytics = host.getEventTracker();
        // With no details, a blank AutoPay is started.
        this.autoPay = autoPayDetails != null ? new AutoPay(autoPayDetails) : new AutoPay();
    }

    public AutoPayView newView(Context context) {
        return new AutoPayView(context);
    }

    public String getScreenName() {
        return "enroll autopay";
    }

    public FormRef getTitle() {
        return session.getProfileFlow().getRef("autopay", "enrollment", "screenTitle");
    }

    @Override
    public AutoPayView createView(Context context) {
        AutoPayView previous = viewRef.get();
        if (previous != null) {
            // Detaches the earlier view so its callbacks stop reaching this presenter.
            previous.setListener(null);
        }
        AutoPayView view = newView(context);
        // viewRef must point at the new view before updateContinueButton runs, because that method
        // reads it.
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyStyle(session.getProfileFlow());
        view.bind(autoPay, bankState);
        // Terms are restored before updateContinueButton because bindView inside it copies the
        // checkbox back into termsAccepted. The other order would reset the saved choice.
        view.setTermsChecked(termsAccepted);
        updateContinueButton();
        analytics.buildScreenView(getScreenName()).send();

        // The banks are loaded once per screen.
        if (bankState == null) {
            session.getActiveView().showLoading();
            // The token is read here on the calling thread and captured for the background
            // request.
            final String token = session.getStateMachine().getToken();
            session.runInBackground(() -> handleResponse(PaymentRequests2.bankAccounts(token)));
        }
        return view;
    }

    /**
     * Reads the bank list; a failure shows the server's message or the default error.
     */
    public void handleResponse(SypiRequest request) {
        // Runs on the background thread. A null response falls to the default error. On any
        // failure bankState stays null, so the next createView retries the load.
        ApiResponse response = ApiResponse.fromRequest(request);
        if (response != null && response.isSuccess()) {
            bankState = buildBankState(response);
            refreshUi();
            return;
        }
        if (response != null && response.isClientError()) {
            ErrorDialogs.showMessageDialog(response.getMessageText());
        } else {
            ErrorDialogs.showDefaultError();
        }
        // The failure path hides the loader itself; the success path does it in refreshUi.
        UiThreadUtil.post(() -> session.getActiveView().hideLoading());
    }

    /**
     * The banks of the response; the AutoPay's own bank stays chosen when it is among them.
     */
    public PaymentDetails buildBankState(ApiResponse response) {
        PaymentDetails banks = new PaymentDetails();
        banks.loadBankAccounts(response.getRawJson());
        if (autoPay.getBankAccount() != null) {
            // Marks the AutoPay's own bank so an existing enrolment shows its account as chosen.
            banks.setSelectedBankId(autoPay.getBankAccount().getBankId());
        }
        return banks;
    }

    /**
     * Rebinds the view with the loaded banks and ends the loading indicator.
     */
    public void refreshUi() {
        UiThreadUtil.post(() -> {
            session.getActiveView().hideLoading();
            AutoPayView view = viewRef.get();
            // If the view has been collected, only the loader is hidden and the banks wait in
            // bankState for the next createView.
            if (view != null) {
                view.bind(autoPay, bankState);
                updateContinueButton();
            }
        });
    }

    public void bindView(AutoPayView view) {
        termsAccepted = view.isTermsChecked();
        AutoPay.Option option = view.getSelectedOption();
        // NONE keeps the AutoPay's previous option. Any real option resets the amount to 0, except
        // OTHER_AMOUNT, which takes the typed amount.
        if (option != AutoPay.Option.NONE) {
            autoPay.setPaymentOption(option);
            autoPay.setPaymentOptionDesc(option.description());
            autoPay.setPaymentAmount(option == AutoPay.Option.OTHER_AMOUNT ? view.getOtherAmount() : 0);
        }
    }

    /**
     * Continue needs an amount choice (a typed amount above zero for "other amount"), a bank and
     * the accepted terms.
     */
    public boolean updateContinueButton() {
        AutoPayView view = viewRef.get();
        if (view == null) {
            // No view means nothing to enable; returning false also makes onContinue do nothing.
            return false;
        }
        bindView(view);
        AutoPay.Option option = autoPay.getPaymentOption();
        // Example: OTHER_AMOUNT with a typed 0 leaves Continue disabled, while OTHER_AMOUNT with
        // 2500, a chosen bank and accepted terms enables it.
        boolean amountChosen = option != null && option != AutoPay.Option.NONE
                && (option != AutoPay.Option.OTHER_AMOUNT || autoPay.getPaymentAmount() > 0);
        boolean enabled = amountChosen && autoPay.getBankAccount() != null && termsAccepted;
        view.setContinueButtonEnabled(enabled);
        return enabled;
    }

    public void onOptionSelected(AutoPay.Option option, int otherAmount) {
        autoPay.setPaymentOption(option);
        autoPay.setPaymentOptionDesc(option.description());
        autoPay.setPaymentAmount(option == AutoPay.Option.OTHER_AMOUNT ? otherAmount : 0);
        analytics.buildLabeledEvent("autopay", "select payment amount", option.description()).send();
        // updateContinueButton re-reads the view, so the view's selected option overrides the one
        // set here unless the view reports NONE.
        updateContinueButton();
    }

    public void onBankSelected(BankAccount bank) {
        autoPay.setBankAccount(bank);
        analytics.buildLabeledEvent("autopay", "select payment source", "tap").send();
        updateContinueButton();
    }

    public void onContinue() {
        // Rechecks the rules against the current view rather than relying on the button state.
        if (!updateContinueButton()) {
            return;
        }
        analytics.buildLabeledEvent("autopay", "continue autopay", "tap").send();
        // The review screen receives this same AutoPay instance.
        session.getActiveView().navigate(new AutoPayReviewPresenter(session, autoPay));
    }

    /**
     * Opens the AutoPay terms PDF: the copy saved at login when there is one, else the config's
     * urls.autopay link.
     */
    public void onTermsClicked() {
        analytics.buildLabeledEvent("autopay", "view terms", "tap").send();
        // A null saved URI means no stored terms copy. An empty config URL then ends in the
        // default error.
        Uri saved = session.getActivityTracker().getTermsUri();
        if (saved != null) {
            PdfStatementOpener.openPdf(session, saved);
        } else {
            String url = session.getProfileFlow().getConfigReader().getUrl("autopay");
            if (!TextUtils.isEmpty(url)) {
                PdfStatementOpener.openPdfFromUrl(session, url);
            } else {
                ErrorDialogs.showDefaultError();
            }
        }
    }

    public void onCancelAutoPayClicked() {
        analytics.buildLabeledEvent("autopay", "cancel autopay", "tap").send();
        // The cancel screen shows this AutoPay's current choices.
        session.getActiveView().navigate(new AutoPayCancelScreen(session, autoPay));
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        FormRef title = getTitle();
        // Falls back to "AutoPay" when the configured title is empty.
        control.setTitle(TextUtils.isEmpty(title.getValue()) ? "AutoPay" : title.getValue());
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    /**
     * Confirms cancelling AutoPay; confirming sends autopay_set with enrollment false.
     */
    public static class AutoPayCancelScreen implements ViewProvider, FloatingCardView.Listener {
        public final PlugInManager session;
        public final AutoPay autoPay;

        public AutoPayCancelScreen(PlugInManager session, AutoPay autoPay) {
            this.session = session;
            this.autoPay = autoPay;
        }

        @Override
        public View createView(Context context) {
            AutoPayCancelView view = new AutoPayCancelView(context);
            view.setAutoPay(autoPay);
            view.applyTheme(session.getProfileFlow());
            view.setListener(this);
            session.getEventTracker().buildScreenView("cancel autopay").send();
            return view;
        }

        @Override
        public void onPrimaryClick(View view) {
            session.getEventTracker().buildLabeledEvent("autopay", "confirm cancel autopay", "tap").send();
            session.getActiveView().showLoading();
            session.runInBackground(() -> {
                ApiResponse response = ApiResponse.fromRequest(PaymentRequests2.autoPaySettings(session, false, null));
                // Only the status code string "200" counts as success; other responses go to the
                // error dialogs.
                if (response != null && "200".equals(response.getStatusCode())) {
                    // The local AutoPay state is cleared before returning to the account screen.
                    session.getActivityTracker().unenroll();
                    session.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                            .goTo(FlowScreen.ACCOUNT)
                            .build());
                } else if (response != null && response.isClientError()) {
                    ErrorDialogs.showMessageDialog(response.getMessageText());
                } else {
                    ErrorDialogs.showDefaultError();
                }
                // The loader is hidden on every branch, after the navigation or the error dialog.
                session.getActiveView().hideLoading();
            });
        }

        @Override
        public void onSecondaryClick(View view) {
            session.getEventTracker().buildLabeledEvent("autopay", "cancel autopay", "tap keep").send();
            // Keep leaves AutoPay as it is and returns to the previous screen.
            session.getActiveView().goBack();
        }

        @Override
        public boolean isFullWidth() {
            return false;
        }
    }
}
