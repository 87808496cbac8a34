/*
 * Verification screen in the user-id lookup flow. The entered code is sent in the background, and
 * the reply is posted back to the UI thread for handleResult. handleError hands a user_id found in
 * a reply to the lookup controller, or shows a generic error. Back and onVerified both ask for
 * confirmation before leaving, and confirming exit calls the controller's retryPending.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

public class LookupUserIdController extends VerificationScreenBase implements ToolbarAware {

    public final UserIdLookupController callback;

    public LookupUserIdController(PlugInManager app, UserIdLookupController callback) {
        super(app);
        this.callback = callback;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public boolean allowsResend() {
        return false;
    }

    @Override
    public boolean isCancellable() {
        return true;
    }

    /**
     * Shows a cancellable exit confirmation with texts from the lookupUserId verification
     * configuration; cancel only dismisses, exit calls retryPending.
     */
    @Override
    public void onVerified() {
        StyleService translations = host.getProfileFlow();
        ErrorDialogs.showDialog(context ->
            new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(translations.getRef("lookupUserId", "verification", "exitPromptTitle").getValue())
                .setMessage(translations.getRef("lookupUserId", "verification", "exitPromptMessage").getValue())
                .setNegativeButton(translations.getRef("lookupUserId", "verification", "exitPromptCancelButton").getValue(), (di, which) -> di.dismiss())
                .setPositiveButton(translations.getRef("lookupUserId", "verification", "exitPromptExitButton").getValue(), (di, which) -> callback.retryPending())
                .create()
        );
    }

    @Override
    public void onBackPressed() {
        // Back reuses the same confirmation, so it never leaves the screen directly.
        onVerified();
    }

    @Override
    public void onDismiss() {
        // Dismissal returns to the login tab.
        new NavigationEvent.ActionBuilderBase().setTab(FlowScreen.LOGIN).send(host);
    }

    @Override
    public List getOptions() {
        return callback.getResults();
    }

    @Override
    public void onComplete() {
        // The request is built on the calling thread from the current input; only the network call
        // runs in the background.
        final SypiRequest request = LookupRequests.verificationByCode(getInputText());
        GpShopperSdk.execute(() -> {
            final ApiResponse result = ApiResponse.fromRequest(request);
            UiThreadUtil.post(() -> handleResult(result));
        });
    }

    @Override
    public void handleError(ApiResponse result) {
        // A missing or empty user_id leads to the generic error dialog.
        String userId = JsonTool.getStringOrEmpty(result.getBody(), "user_id");
        if (!TextUtils.isEmpty(userId)) {
            callback.onUserIdRetrieved(userId);
        } else {
            ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
        }
    }

    @Override
    public String getScreenName() {
        return "lookupUserId";
    }

    @Override
    public String getAnalyticsScreen() {
        return "lookup userid verify ssn";
    }

    @Override
    public String getNavigationName() {
        return "lookup userid";
    }
}
