/*
 * Drives a verification screen shown when an account is selected: it builds a CvvSsnVerifyView,
 * records analytics under a screen name chosen by the international flag, and submits the entered
 * code. On valid input the encoded code is sent in a background task as a
 * multi_account_verification request. The response either completes login for the chosen account
 * or counts as a failure. Failures show a service error, and from the third failure on a
 * contact-support dialog whose tag is later matched in onEvent to close the active view. The
 * dialog is held weakly and replaced on each createView call.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obrito.plugin.model.CreditAccount;

import java.lang.ref.WeakReference;
import java.util.Collections;

public class AccountSelectPresenter implements ViewProvider, CvvSsnVerifyView.VerificationListener, ToolbarConfigurable, EventBusHelper.EventSubscriber {

    public final PlugInManager plugIn;
    /**
     * Held weakly so the presenter does not keep a discarded view alive; every reader must handle
     * a null result.
     */
    public WeakReference<CvvSsnVerifyView> dialogRef = new WeakReference<>(null);
    /**
     * Counts failed verification attempts; handleResponse increments it and switches to the
     * call-support dialog once it exceeds 2.
     */
    public int errorCount;
    public final AccountRepository accountRepository;

    public final boolean international;
    public final String analyticsScreen;
    public final CreditAccount account;
    public final FormRef labelBinder;
    public final String customerServicePhone;
    public final String callErrorTitle;
    public final String callErrorMessage;

    @Override
    public void onEvent(Object tag, Object[] extra) {
        // Matches the tag passed in showCallError, so a dismissal event from that dialog also
        // closes the verification screen.
        if ("TAG_CS_DIALOG".equals(tag)) {
            plugIn.getActiveView().close();
        }
    }

    public AccountSelectPresenter(final PlugInManager plugIn, final boolean international, final CreditAccount account) {
        this.plugIn = plugIn;
        this.international = international;
        this.account = account;
        accountRepository = AccountRepository.getInstance(plugIn);
        StyleService theme = plugIn.getProfileFlow();
        //Set title
        if (international) {
            // The flag picks both the toolbar title and the analytics screen name, e.g. true gives
            // the cvv screen name and false the ssn one.
            labelBinder = theme.getRef("accountSelect", "verification", "international", "screenTitle");
            analyticsScreen = "account select verify cvv";
        } else {
            labelBinder = theme.getRef("accountSelect", "verification", "us", "screenTitle");
            analyticsScreen = "account select verify ssn";
        }


        callErrorTitle = theme.getRef("accountSelect", "verification", "callErrorTitle").getValue();
        callErrorMessage = theme.getRef("accountSelect", "verification", "callErrorMessage").getValue();

        customerServicePhone = theme.getConfigReader().getString("constants", "phoneNumber", "customerService");
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void onContinueClicked() {
        plugIn.getEventTracker().buildLabeledEvent("account select", analyticsScreen, "tap continue").send();
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        toolbarControl.setNavigationIcon((Drawable) null);
        labelBinder.applyText(toolbarControl.getTitleView());
    }

    @Override
    public void onCancelConfirmed() {
        plugIn.getEventTracker().buildLabeledEvent("account select", analyticsScreen, "tap cancel").send();
    }

    public String currentInput() {
        CvvSsnVerifyView dialog = dialogRef.get();
        if (dialog != null) {
            // The input is encoded by the credential cipher before it leaves the view; null means
            // the dialog has already been collected.
            return plugIn.getCredentialCipher().encode(dialog.getInput());
        } else {
            return null;
        }
    }

    public void trackScreen() {
        plugIn.getEventTracker().buildScreenView(analyticsScreen).send();
    }


    public void showCallError() {
        ErrorDialogs.showContactErrorWithPhone(plugIn.getEventTracker(), analyticsScreen,
                customerServicePhone, callErrorTitle, callErrorMessage,
                "TAG_CS_DIALOG");
    }


    public SypiRequest buildVerificationRequest(String input) {
        SypiRequest request = plugIn.newRequest("multi_account_verification");
        request.addParam("validation_code", input);
        return request;
    }


    @Override
    public CvvSsnVerifyView createView(Context context) {
        CvvSsnVerifyView dialog = new CvvSsnVerifyView(context);
        // Detach the previous dialog's listener so a stale view cannot call back into this
        // presenter.
        CvvSsnVerifyView prevDialog = dialogRef.get();
        if (prevDialog != null) {
            prevDialog.setListener(null);
        }
        dialogRef = new WeakReference<>(dialog);
        dialog.setListener(this);
        dialog.populate(plugIn.getProfileFlow(), "accountSelect", international, Collections.emptyList(), true);
        dialog.setProgressVisible(false);

        EventBusHelper.subscribe(this);

        trackScreen();
        return dialog;
    }

    public void handleResponse(ApiResponse response) {
        CvvSsnVerifyView dialog = dialogRef.get();
        if (dialog == null) {
            return;
        }

        int statusCode = response.getStatusCodeValue();
        // Only a 3xx response whose action is "account" counts as success; any other response,
        // including a 3xx with a different action, falls through to the failure path.
        if (statusCode >= 300 && statusCode < 400) {
            //account login workflow
            String action = response.getAction();
            if ("account".equals(action)) {
                handleAccountError(response);
                return;
            }
        }

        errorCount++;
        // Example: the first and second failures show the service error, and the third and every
        // later failure show the call dialog.
        if (errorCount > 2) {
            showCallError();
            return;
        }
        showError(response);

    }

    public void showError(ApiResponse response) {
        ErrorDialogs.showServiceErrorWithTitle(response, callErrorTitle);

        plugIn.getEventTracker()
                .buildErrorScreenView(analyticsScreen, response.getMessageOrDefault("Sorry, we were unable to complete your request at this time. Please try again."))
                .send();

    }

    @Override
    public void onCancelAlertRequested(String input) {
        AppUtils.hideKeyboard();
        plugIn.getActiveView().close();
    }

    public void handleAccountError(ApiResponse response) {
        // Treats the response as a login success for this presenter's account, then records that
        // account as selected.
        LoginFlowHelper.onLoginSuccess(plugIn, response, account);
        accountRepository.setSelectedAccount(account);
    }


    @Override
    public void onValidInput() {
        AppUtils.hideKeyboard();
        plugIn.getActiveView().showLoading();

        // Read on the calling thread before the background task starts, since it touches the
        // dialog view.
        final String input = currentInput();

        // The request and its response handling run off the calling thread; hideLoading runs only
        // after handleResponse has returned.
        plugIn.runInBackground(() -> {
            SypiRequest request = buildVerificationRequest( input);

            ApiResponse response = ApiResponse.fromRequest(request);
            handleResponse(response);

            plugIn.getActiveView().hideLoading();
        });
    }


}
