/*
 * Drives an address-editing screen for one user profile. createView detaches any earlier form,
 * styles the host toolbar title, fills the new form from the profile and logs a screen view.
 * saveAddress disables the save button and shows loading, then sends the edit-profile request on a
 * background task. It then posts back to the UI thread to hide loading and either show a success
 * message or a failure message bar and enable saving again. Back, cancel and other actions are
 * logged as labeled events under "view profile" / "address".
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

public class AddressEditPlugin implements ViewProvider, BackHandler {

    public PlugInManager host;
    /**
     * The profile shown in the form and passed by this class to the edit-profile request in
     * saveAddress.
     */
    public UserProfile profile;

    /**
     * Held weakly so this plugin does not keep a discarded form alive; the UI-thread callbacks in
     * saveAddress check get() for null before touching the form.
     */
    public WeakReference<AddressFormView> viewRef = new WeakReference<>(null);

    public AddressEditPlugin(PlugInManager host, UserProfile profile) {
        this.host = host;
        this.profile = profile;
    }

    @Override
    public AddressFormView createView(Context context) {
        // An earlier form may still exist when the view is rebuilt; clearing its listener stops it
        // from calling back into this plugin.
        AddressFormView previous = this.viewRef.get();
        if (previous != null) {
            previous.setListener(null);
        }

        final AddressFormView view = new AddressFormView(context);
        viewRef = new WeakReference<>(view);

        StyleService styleService = host.getProfileFlow();
        Toolbar actionBar = host.getActiveView().getToolbarControl().getToolbar();
        styleService.getRef("profile", "address", "screenTitle")
                .applyToolbar(actionBar);
        view.setListener(this);
        view.populate(styleService, profile);

        // Logged on every build of the view, including rebuilds.
        host.getEventTracker().buildScreenView("address").send();
        return view;
    }

    @Override
    public void onBack() {
        host.getEventTracker()
                .buildLabeledEvent("view profile", "address", "tap back")
                .send();
    }

    /**
     * dashboardRefresh chooses whether a successful save also refreshes an EligibilityService.
     * viewRef.get() is used here without a null check, so a live form is expected when this is
     * called.
     */
    public void saveAddress(final boolean dashboardRefresh) {
        AppUtils.hideKeyboard();
        viewRef.get().disableSaveButton();
        host.getActiveView().showLoading();
        host.getEventTracker().buildLabeledEvent("view profile", "address", "tap save").send();

        // The request runs off the UI thread, and every UI change after it goes back through
        // postToUiThread.
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ApiResponse response = ApiResponse.fromRequest(
                        ProfileRequestFactory.createEditProfileRequest(profile, false));

                // With no JSON body there is no status to report. Progress is hidden and the save
                // button is enabled again, as on any other failure.
                if (response.getRawJson() == null) {
                    host.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            host.getActiveView().hideLoading();
                            AddressFormView view = viewRef.get();
                            if (view != null) {
                                view.enableSaveButton();
                            }
                        }
                    });
                    return;
                }

                host.postToUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AddressFormView view = viewRef.get();
                        String statusCode = response.getStatusCode();
                        String errorMessage = response.getMessageText();

                        host.getActiveView().hideLoading();
                        // Only the exact string "200" counts as success; any other code, including
                        // a null one, takes the failure branch.
                        if ("200".equals(statusCode)) { //save was successful
                            if (dashboardRefresh) {
                                EligibilityService service = new EligibilityService();
                                service.refresh();
                            }

                            if (view != null) {
                                onSaveSuccess(view);
                            }
                        } else { //otherwise, save failed
                            // The server's message text is passed twice, as the shown text and
                            // again as the last argument; the event labels mark it as an
                            // edit-profile failure.
                            MessageBar.MessageBarState render = new MessageBar.MessageBarState(
                                    1,
                                    errorMessage,
                                    "view profile",
                                    "edit profile failure",
                                    null,
                                    errorMessage);
                            host.getActiveView().showMessage(render);

                            if (view != null) {
                                view.enableSaveButton();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Shows the success string from resources as a type-2 message bar, then disables the save
     * button and clears focus on the form.
     */
    public final void onSaveSuccess(AddressFormView view) {
        String msg_text = host.getAppContext().getString(R.string.edit_profile_success_msg);
        host.getActiveView().showMessage(new MessageBar.MessageBarState(
                2,
                msg_text,
                "view profile",
                "address saved successfully"));

        view.disableSaveButton();
        view.clearAllFocus();
    }

    /**
     * Logs the cancel tap before leaving, so the event is sent even though the screen goes away.
     */
    public void onCancel() {
        host.getEventTracker()
                .buildLabeledEvent("view profile", "address", "tap cancel")
                .send();
        ScreenNavigator.goBack(host);
    }

    /**
     * Logs any other form action under the same category and screen, with the caller's string as
     * the label.
     */
    public void trackAction(String action) {
        host.getEventTracker().buildLabeledEvent("view profile", "address", action).send();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
