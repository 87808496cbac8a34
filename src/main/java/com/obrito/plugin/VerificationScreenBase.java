/*
 * Base for screens that verify a typed input. Subclasses supply the screen name, options, resend
 * flag, analytics names and the actions onComplete, onVerified, onDismiss and handleError.
 * createView populates the view from config and subscribes to the event bus. Valid input hides the
 * keyboard, shows loading and calls onComplete. handleResult hides loading and maps an ApiResponse
 * status code to an error dialog or to handleError. The "verification_dismiss" event, which the
 * contact-error dialog is given, leads to onDismiss.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class VerificationScreenBase implements ViewProvider, CvvSsnVerifyView.VerificationListener,
        EventBusHelper.EventSubscriber, ToolbarConfigurable
{
    public final PlugInManager host;
    public WeakReference<CvvSsnVerifyView> viewRef = new WeakReference<>(null);


    public VerificationScreenBase(final PlugInManager app)
    {
        host = app;
    }

    public CvvSsnVerifyView createVerifyView(final Context context)
    {
        return new CvvSsnVerifyView(context);
    }

    @NonNull
    @Override
    public CvvSsnVerifyView createView(final Context context)
    {
        CvvSsnVerifyView view = createVerifyView(context);
        // The earlier view's listener is cleared so only the newest view reports to this screen.
        CvvSsnVerifyView previous = viewRef.get();
        if(previous != null)
        {
            previous.setListener(null);
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.populate(host.getProfileFlow(), getScreenName(),
                allowsResend(), getOptions());
        // Needed for onEvent to receive "verification_dismiss".
        EventBusHelper.subscribe(this);
        return view;
    }

    @Override
    public void onContinueClicked()
    {
        // For a navigation name of "cvv", the label is "cvv navigation" and "cvv" is also the
        // event category.
        String label = String.format("%s navigation", getNavigationName());
        host.getEventTracker().buildLabeledEvent(getNavigationName(), label, "tap continue")
            .send();
    }

    @Override
    public void onCancelConfirmed()
    {
        String label = String.format("%s navigation", getNavigationName());
        host.getEventTracker().buildLabeledEvent(getNavigationName(), label, "tap cancel")
            .send();
    }

    @Override
    public void onEvent(final Object event, final Object[] data)
    {
        // The null check guards the equals call, and any other event is ignored.
        if(event != null && event.equals("verification_dismiss"))
        {
            onDismiss();
        }
    }

    @Override
    public void configureToolbar(final ToolbarControl toolbarControl)
    {
        toolbarControl.setNavigationIcon((Drawable) null);
        host.getProfileFlow().getRef(getScreenName(), "header", "screenTitle")
            .applyToolbar(toolbarControl.getToolbar());
    }

    public abstract boolean allowsResend();

    public abstract String getAnalyticsScreen();

    public abstract String getScreenName();

    public abstract List getOptions();

    public abstract String getNavigationName();

    public abstract void onDismiss();

    /**
     * Requires the view to still exist. The raw input is passed through the credential cipher
     * before being returned.
     */
    public String getInputText()
    {
        return host.getCredentialCipher().transform(viewRef.get().getInput());
    }

    /**
     * The alert message is ignored, and the request is treated as verified.
     */
    @Override
    public void onCancelAlertRequested(final String message)
    {
        onVerified();
    }

    @Override
    public void onValidInput()
    {
        AppUtils.hideKeyboard();
        host.getActiveView().showLoading();
        onComplete();
    }

    public abstract void onVerified();

    public void handleResult(final ApiResponse result)
    {
        final CvvSsnVerifyView verifyView = viewRef.get();
        // If the view is gone, returns before hiding loading and shows nothing.
        if(verifyView == null)
        {
            return;
        }

        host.getActiveView().hideLoading();
        try
        {
            final String statusCode = result.getStatusCode();
            // A null status code makes this switch throw NullPointerException, which the catch
            // below turns into the generic error.
            switch(statusCode)
            {
                // "300" with a detail shows a contact error that emits "verification_dismiss".
                // Without a detail, the subclass's handleError decides.
                case "300":
                    if(!TextUtils.isEmpty(result.getDetail()))
                    {
                        ErrorDialogs.showContactError(host.getEventTracker(),
                                                      getAnalyticsScreen(),
                                                      result.getDetail(),
                                                      result.getMessage(),
                                                      "verification_dismiss");
                    }
                    else
                    {
                        handleError(result);
                    }
                    break;

                case "400":
                    // "400" shows the response message, with "Error" passed as the last argument.
                    ErrorDialogs.showErrorWithMessage(host.getEventTracker(),
                                                      getAnalyticsScreen(),
                                                      result.getMessage(),
                                                      "Error");
                    break;

                default:
                    ErrorDialogs.showGenericError(host.getEventTracker(),
                                                  getAnalyticsScreen());
                    break;
            }
        }
        catch(Exception e)
        {
            // Any exception from reading the response or showing a dialog is logged and replaced
            // by the generic error.
            SypiLog.logStackTrace(e);
            ErrorDialogs.showGenericError(host.getEventTracker(), getAnalyticsScreen());
        }
    }

    public abstract void onComplete();

    public abstract void handleError(ApiResponse result);
}
