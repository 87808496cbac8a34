/*
 * Provides the annual-income edit screen and runs its save round trip. createView builds an
 * AnnualIncomeView bound to the profile flow, keeps it only weakly, and the view then calls back
 * into onIncomeFocused, onSaveClicked and onCancelClicked. Saving first locks the button and shows
 * loading. It then sends the edit-profile request on a background thread and posts back to the UI
 * thread to hide loading and show a success or failure message bar.
 */
package com.obrito.plugin;

import android.content.Context;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

/**
 * Edits the annual net income of the given profile and sends it with "edit_profile". The view
 * blanks every other field of that profile before save, so only the income goes out.
 */
public class AnnualIncomeStep implements ViewProvider, ToolbarConfigurable {

    public final PlugInManager host;
    public final UserProfile profile;
    /**
     * Weak so that this step does not keep a discarded view alive. Each use reads it again and
     * checks for null.
     */
    public WeakReference<AnnualIncomeView> viewRef = new WeakReference<>(null);

    public AnnualIncomeStep(PlugInManager host, UserProfile profile) {
        this.host = host;
        this.profile = profile;
    }

    @Override
    public AnnualIncomeView createView(Context context) {
        // Detaches the earlier view's listener so that an old view can no longer drive this step
        // once a new one is created.
        AnnualIncomeView previous = viewRef.get();
        if (previous != null) {
            previous.setListener(null);
        }
        AnnualIncomeView view = new AnnualIncomeView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bind(host.getProfileFlow(), profile);
        host.getEventTracker().buildScreenView("annual net income").send();
        return view;
    }

    public void onIncomeFocused() {
        trackAction("tap annual net income");
    }

    /**
     * Save stays disabled while the request runs and comes back only on failure.
     */
    public void onSaveClicked() {
        AnnualIncomeView view = viewRef.get();
        if (view != null) {
            view.disableSave();
            view.clearInputFocus();
        }
        AppUtils.hideKeyboard();
        host.getActiveView().showLoading();
        trackAction("tap save");

        // The request runs off the UI thread, and every view change after it goes through
        // postToUiThread.
        host.runInBackground(() -> {
            final ApiResponse response = ApiResponse.fromRequest(
                    ProfileRequestFactory.createEditProfileRequest(profile, false));
            // A null raw JSON body is treated as no reply at all: loading is hidden and save is
            // re-enabled, but no message is shown.
            if (response.getRawJson() == null) {
                host.postToUiThread(() -> {
                    host.getActiveView().hideLoading();
                    AnnualIncomeView current = viewRef.get();
                    if (current != null) {
                        current.enableSave();
                    }
                });
                return;
            }
            host.postToUiThread(() -> {
                host.getActiveView().hideLoading();
                AnnualIncomeView current = viewRef.get();
                // The status is compared as the string "200". Any other code, for example "400",
                // shows the response's message text in a failure bar and turns save back on.
                if ("200".equals(response.getStatusCode())) {
                    String message = host.getAppContext().getString(R.string.edit_profile_success_msg);
                    host.getActiveView().showMessage(new MessageBar.MessageBarState(2, message,
                            "view profile", "annual net income saved successfully"));
                    if (current != null) {
                        current.disableSave();
                    }
                } else {
                    String message = response.getMessageText();
                    host.getActiveView().showMessage(new MessageBar.MessageBarState(1, message,
                            "view profile", "edit profile failure", null, message));
                    if (current != null) {
                        current.enableSave();
                    }
                }
            });
        });
    }

    public void onCancelClicked() {
        trackAction("tap cancel");
        ScreenNavigator.goBack(host);
    }

    /**
     * Every action is sent with category "view profile" and label "annual net income"; only the
     * action text varies.
     */
    public final void trackAction(String action) {
        host.getEventTracker().buildLabeledEvent("view profile", "annual net income", action).send();
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        // The toolbar title comes from the profile flow's content under
        // profile/income/screenTitle.
        config.setTitle(host.getProfileFlow().getRef("profile", "income", "screenTitle").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
