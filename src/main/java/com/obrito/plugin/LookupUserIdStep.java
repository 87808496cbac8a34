/*
 * A verification screen in the user-id lookup flow that submits the entered code and routes
 * outcomes to the lookup controller. onComplete sends the request on the SDK executor and posts
 * the response back to the UI thread. An error response that still carries a user_id is treated as
 * success. Dismissing, refreshing and verifying all ask the controller to retry its pending work.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.util.List;

public class LookupUserIdStep extends VerificationScreenBase implements ToolbarAware
{
    public final UserIdLookupController     presenter;

    @Override
    public String getScreenName()
    {
        return "lookupUserId";
    }

    @Override
    public String getNavigationName()
    {
        return "lookup userid";
    }

    @Override
    public String getAnalyticsScreen()
    {
        return "lookup userid verify cvv";
    }

    /** This step verifies with the card's CVV. */
    @Override
    public boolean allowsResend()
    {
        return true;
    }

    @Override
    public boolean isFullWidth()
    {
        return false;
    }

    public LookupUserIdStep(PlugInManager host, UserIdLookupController lookup)
    {
        super(host);
        presenter = lookup;
    }

    @Override
    public void onVerified()
    {
        presenter.retryPending();
    }

    @Override
    public void onDismiss()
    {
        onVerified();
    }

    @Override
    public List getOptions()
    {
        return presenter.getResults();
    }

    @Override
    public void onComplete()
    {
        // The request is built on the calling thread from the current input, then sent off the UI
        // thread. handleResult runs on the UI thread through UiThreadUtil.post.
        final SypiRequest request = LookupRequests.verificationByCode(getInputText());

        GpShopperSdk.execute(() -> {
             final ApiResponse response = ApiResponse.fromRequest(request);
             UiThreadUtil.post(() -> handleResult(response));
        });
    }

    @Override
    public void onRefresh()
    {
        onVerified();
    }

    @Override
    public boolean isRetryEnabled()
    {
        return true;
    }

    @Override
    public boolean isCancelable()
    {
        return true;
    }

    @Override
    public void handleError(ApiResponse response)
    {
        // getStringOrEmpty yields an empty string when user_id is absent, which falls through to
        // the generic error dialog tagged with this screen's analytics name.
        final String userId = JsonTool.getStringOrEmpty(response.getRawJson(), "user_id");
        if (!TextUtils.isEmpty(userId))
        {
            presenter.onUserIdRetrieved(userId);
        } else
        {
            ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
        }
    }

    @Override
    public boolean isToolbarHidden() {
        return false;
    }
}
