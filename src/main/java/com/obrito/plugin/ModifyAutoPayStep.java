/*
 * Adapts the autopay enrollment screen to changing an existing autopay setup. It supplies its own
 * view and screen name and handles the bank-state response. The continue button is enabled only
 * when a bank account is chosen and the terms are checked. Continuing opens the modification
 * review screen for the same autopay object.
 */
package com.obrito.plugin;

import android.content.Context;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.AutoPay;

public class ModifyAutoPayStep
    extends AutoPayEnrollmentPresenter {

    @Override
    public AutoPayView newView(Context context) {
        return new ModifyAutoPayView(context);
    }

    @Override
    public String getScreenName() {
        return "modify autopay";
    }

    public ModifyAutoPayStep(PlugInManager host, AutoPay autoPayDetails) {
        super(host, autoPayDetails);
    }

    @Override
    public void handleResponse(SypiRequest request) {
        ApiResponse selectResponse = ApiResponse.fromRequest(request);
        if (selectResponse != null) {
            final String result = selectResponse.getStatusCode();
            // Status 200 or 300 rebuilds the bank state and returns before the hideLoading post
            // below. Status 400 shows the server message and then hides loading. Any other status
            // or a null response only hides loading.
            if ("200".equals(result) || "300".equals(result)) {
                bankState = buildBankState(selectResponse);
                refreshUi();
                return;
            } else if ("400".equals(result)) {
                ErrorDialogs.showMessageDialog(selectResponse.getMessageText());
            }
        }
        UiThreadUtil.post(() -> session.getActiveView().hideLoading());
    }

    @Override
    public boolean updateContinueButton() {
        AutoPayView view = (AutoPayView) viewRef.get();
        if (view == null) {
            return false;
        }

        // Copies the checkbox state into termsAccepted before the check.
        bindView(view);

        boolean enabled = autoPay.getBankAccount() != null
                && view.isTermsChecked();
        // The button state is set on every call, so unchecking the terms disables it again.
        view.setContinueButtonEnabled(enabled);

        return enabled;
    }

    @Override
    public void onContinue() {
        // checkbox must be checked and a bank account must be selected
        if (!updateContinueButton()) {
            return;
        }

        // Reached only after updateContinueButton passed. The review presenter gets the same
        // autoPay object that is being edited.
        analytics.buildLabeledEvent("autopay", "continue autopay", "tap").send();
        session.getActiveView().navigate(new AutoPayModifyReviewPresenter(session, autoPay));
    }

    @Override
    public FormRef getTitle() {
        return session.getProfileFlow().getRef("autopay", "modification", "screenTitle");
    }

    @Override
    public void bindView(AutoPayView view) {
        termsAccepted = view.isTermsChecked();
    }
}
