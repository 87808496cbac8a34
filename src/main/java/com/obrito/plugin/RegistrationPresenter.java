/*
 * Presents the registration profile form and handles its submission, cancel confirmation and
 * server response. createView builds a fresh view, carries over profile data from the previous
 * view, which is held by weak reference, and binds either expedited data or the controller's
 * items. submitProfile encrypts the credentials and sends them on the SDK executor.
 * handleProfileResponse then routes the result on the UI thread to login, an error dialog or the
 * expedited failure screen. Dialog buttons reach onEvent through the event bus, which maps them to
 * analytics and navigation.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;

public class RegistrationPresenter implements ViewProvider, EventBusHelper.EventSubscriber, ToolbarConfigurable
{
    public final RegistrationController registrationController;
    public final PlugInManager          plugInManager;
    public final CredentialCipher      cipher;
    /**
     * Held weakly; a cleared reference makes handleProfileResponse stop early and submitProfile
     * throw.
     */
    public WeakReference<RegistrationView>     dialogRef = new WeakReference<>(null);

    /**
     * Non-null switches the presenter into expedited mode (see isExpedited()); it is set through
     * setExpeditedData.
     */
    public SypiResponse expeditedData = null;

    public RegistrationPresenter(PlugInManager host)
    {
        plugInManager = host;
        registrationController = plugInManager.getRegistrationController();
        cipher = plugInManager.getCredentialCipher();
    }

    @Override
    public RegistrationView createView(Context context)
    {
        // The old view is detached from this presenter and its entered profile data copied over,
        // so recreating the view keeps what the user typed.
        final RegistrationView previousView = dialogRef.get();
        RegistrationView.ProfileData profileData = null;
        if (previousView != null)
        {
            profileData = previousView.getProfileData();
            previousView.setPresenter(null);
        }

        //  Create the view, set the handler, and restore the previous profile data.
        //
        final RegistrationView dialog = new RegistrationView(context);
        dialogRef = new WeakReference<>(dialog);
        dialog.setPresenter(this);
        dialog.setProfileData(profileData);

        if (expeditedData != null)
        {
            // Expedited mode binds no controller items and fills the form from expeditedData
            // instead.
            dialog.bind(plugInManager.getProfileFlow(), null);
            bindDialog(dialog, expeditedData);
        }
        else
        {
            dialog.bind(plugInManager.getProfileFlow(), registrationController.getItems());
        }

        // Subscribing is what lets the results of the cancel-confirmation and error dialogs reach
        // onEvent.
        EventBusHelper.subscribe(this);
        return dialog;
    }

    public void trackCancel()
    {
        final StyleService profileFlow = plugInManager.getProfileFlow();

        final String message = profileFlow.getRef("userRegistration", "profile", "cancelAlertMessage").getValue();
        final String caption = profileFlow.getRef("userRegistration", "profile", "cancelAlertTitle").getValue();

        // Analytics here follow registrationController.isExpedited(), while navigation decisions
        // use this presenter's own isExpedited(), which checks expeditedData.
        final String screen = registrationController.isExpedited() ? "cancel expedited registration alert" : "cancel registration alert";

        plugInManager.getEventTracker().buildScreenView(screen).send();

        // Needs the view to still be alive; submitProfile and handleProfileResponse check for
        // null, but this does not.
        final Resources resources = ((RegistrationView) dialogRef.get()).getResources();
        final AnalyticsOverlay.ConfirmDialogBuilder dialogBuilder =
                new AnalyticsOverlay.ConfirmDialogBuilder(message, resources.getString(R.string.sypi_exit));

        dialogBuilder.setTitle(caption);
        dialogBuilder.setNegativeButtonText(resources.getString(R.string.sypi_continue));
        // Exit is the positive button and Continue the negative one; their event names come back
        // through onEvent.
        dialogBuilder.setPositiveEvent(EventBusHelper.DialogResult.DIALOG_SUCCESS.name());
        dialogBuilder.setNegativeEvent(EventBusHelper.DialogResult.DIALOG_CANCEL.name());

        plugInManager.getDataStore().show(dialogBuilder.build(new AnalyticsOverlay()), "RegistrationCancelConfirmationDialog");
    }

    public void submitProfile()
    {
        trackSubmit();

        final RegistrationView dialog = dialogRef.get();
        if (dialog == null)
        {
            throw new IllegalStateException();
        }
        AppUtils.hideKeyboardFromView(dialog);

        final RegistrationView.ProfileData profileData = dialog.getProfileData();
        SypiRequest request;
        // Any failure while encrypting or building the request is logged and shown as a generic
        // error. The method then returns before the loading indicator is shown.
        try
        {
            final String userId = cipher.encrypt(profileData.getUsername());
            final String password = cipher.encrypt(profileData.getPassword());
            final String email = cipher.encrypt(profileData.getEmail());

            request = RegistrationRequests.buildCreateUserRequest(userId, password, email);
        }
        catch (Exception e)
        {
            SypiLog.logStackTrace(e);
            ErrorDialogs.showGenericError(plugInManager.getEventTracker(), "create profile");
            return;
        }

        plugInManager.getActiveView().showLoading();
        submitRequest(request);
    }

    public void trackSubmit()
    {
        if (!registrationController.isExpedited())
        {
            plugInManager.getEventTracker().buildLabeledEvent("register", "submit registration", "tap").send();
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar)
    {
        final StyleService profileFlow = plugInManager.getProfileFlow();
        final String caption = profileFlow.getRef("userRegistration", "header", "screenTitle").getValue();

        toolbar.setNavigationIcon((Drawable) null);
        toolbar.setTitle(caption);
    }

    public final void handleProfileResponse(ApiResponse response)
    {
        // If the view is gone by the time the response arrives, the response is dropped and the
        // loading indicator is not hidden.
        if (dialogRef.get() == null)
        {
            return;
        }

        plugInManager.getActiveView().hideLoading();

        if (response.isServerError() && isExpedited() )
        {
            ExpeditedRegistrationFailureScreen screen = new ExpeditedRegistrationFailureScreen(plugInManager);
            plugInManager.getActiveView().navigate(screen);
        }
        else
        {
            try
            {
                // Status codes are compared as strings. For example, "300" with a user_id starts
                // login, while "300" without one shows a contact dialog only when a customer
                // service phone is present, and otherwise shows nothing.
                switch (response.getStatusCode())
                {
                    case "300":
                        final String userId = JsonTool.getStringOrEmpty(response.getRawJson(), "user_id");
                        if (!TextUtils.isEmpty(userId))
                        {
                            startLogin(userId);
                        } else
                        {
                            if (!TextUtils.isEmpty(response.getCustomerServicePhone()))
                            {
                                // The dismiss tag reg_create_dismiss comes back through onEvent,
                                // which opens the login screen.
                                ErrorDialogs.showContactError(plugInManager.getEventTracker(),
                                                              "create profile",
                                                              response.getCustomerServicePhone(),
                                                              response.getMessageText(),
                                                              "reg_create_dismiss");
                            }
                        }
                        break;
                    case "400":
                        final String errorText = response.getMessageText();
                        // Expedited registrations log an extra screen view with the error text
                        // before a plain message dialog.
                        if (expeditedData != null)
                        {
                            plugInManager.getEventTracker().buildScreenView("create profile error alert").cd2("expedited registration")
                              .cd7(errorText).send();
                            ErrorDialogs.showMessageDialog(errorText);
                        } else {
                            ErrorDialogs.showErrorMessage(plugInManager.getEventTracker(), "create profile", errorText);
                        }
                        break;
                    default:
                        ErrorDialogs.showGenericError(plugInManager.getEventTracker(), "create profile");
                        break;
                }
            } catch (Exception forge)
            {
                // Any exception while reading the response is shown as the same generic error as
                // an unknown status.
                SypiLog.logStackTrace(forge);
                ErrorDialogs.showGenericError(plugInManager.getEventTracker(), "create profile");
            }
        }
    }

    public final void startLogin(final String userId)
    {
        // Moves the active view to the LOGIN flow for the new user id, passing on whether
        // registration was expedited, then logs the success screen view.
        final LoginFlow loginFlow = new LoginFlow(plugInManager, userId, isExpedited());
        plugInManager.getActiveView().resetTo(FlowScreen.LOGIN, loginFlow);

        trackSuccess();
    }

    public void trackSuccess()
    {
        final String name = registrationController.isExpedited() ? "successful registration with expedited registration" : "successful registration";
        plugInManager.getEventTracker().buildScreenView(name).send();
    }

    @Override
    public void onEvent(Object tag, Object[] params)
    {
        if (null != tag && tag.equals("reg_create_dismiss"))
        {
            // the error dialog was dismissed: open the login screen
            registrationController.openLoginScreen();
        }
        // DIALOG_CANCEL is the Continue button of the cancel confirmation: only the tap is logged,
        // and the form stays open.
        if (tag.equals(EventBusHelper.DialogResult.DIALOG_CANCEL.name()))
        {
            trackCancelTap("continue");
        }
        if (tag.equals(EventBusHelper.DialogResult.DIALOG_SUCCESS.name()))
        {
            trackCancelTap("exit");
            // After Exit, expedited users get the view dismissed, while regular users are sent to
            // the login screen.
            if (isExpedited()) {
                registrationController.dismissView();
            } else {
                registrationController.openLoginScreen();
            }
        }
    }

    @Override
    public boolean isFullWidth()
    {
        return false;
    }

    public void trackConsent()
    {
        // Opens the consent link named by the localized string regist_consent_ecom before logging
        // the tap.
        AppUtils.openUrl(plugInManager.getLocalizedString("regist_consent_ecom"));

        final String name = registrationController.isExpedited() ? "register expedited" : "register";
        plugInManager.getEventTracker().buildLabeledEvent(name, "consent to electronic communications", "tap").send();
    }

    public void trackSubmitTap(String buttonName)
    {
        final String screenName = registrationController.isExpedited() ? "register expedited" : "register";
        // The label is "tap " plus the button name, so trackSubmitTap("done") sends "tap done".
        plugInManager.getEventTracker().buildLabeledEvent(screenName, "submit registration", "tap " + buttonName).send();
    }

    public final void submitRequest(final SypiRequest request)
    {
        // The request runs on the shared executor, and the response is handled on the UI thread.
        GpShopperSdk.execute(() -> {
            final ApiResponse response = ApiResponse.fromRequest(request);
            UiThreadUtil.post(() -> handleProfileResponse(response));
        });
    }

    public final boolean isExpedited()
    {
        return expeditedData != null;
    }

    public void trackCancelTap(String buttonName)
    {
        if (registrationController.isExpedited())
        {
            plugInManager.getEventTracker().buildLabeledEvent("register expedited", "cancel expedited registration alert", "tap " + buttonName).send();
        }
        else
        {
            plugInManager.getEventTracker().buildLabeledEvent("register", "cancel registration alert", "tap " + buttonName).send();
        }
    }

    public void bindDialog(RegistrationView dialog, SypiResponse response)
    {
        dialog.setPreFillData(plugInManager.getPreFillManager().getPreFillData());

        final StyleService styler = plugInManager.getProfileFlow();
        // In expedited mode the form's fields are a single-element list holding the response's
        // email address.
        dialog.setFields(java.util.Collections.singletonList(response.getEmailAddress()));

        final String message = response.getLabel();
        // The response's label is shown as a message only when it is non-empty.
        if (!TextUtils.isEmpty(message))
        {
            dialog.showMessage(message, plugInManager.getProfileFlow().getPalette());
        }
    }

    public void setExpeditedData(SypiResponse originalJson)
    {
        expeditedData = originalJson;
    }
}
