/*
 * Presenter for the contact information edit screen. createView makes a ContactInfoView bound to
 * the profile flow style and the UserProfile, saveProfile sends the edited profile in the
 * background and reports the outcome on the UI thread, and cancelEdit returns to the profile. The
 * view is held through a WeakReference so the presenter does not keep it alive, and the save
 * callback reads that reference again because the view may have been replaced or collected in the
 * meantime. User actions also send analytics events under the view profile category.
 */
package com.obrito.plugin;

import android.content.Context;

import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

public class ContactInfoPresenter implements ViewProvider, ToolbarConfigurable, BackHandler
{
    public PlugInManager app;
    public UserProfile profile;
    public WeakReference<ContactInfoView> viewRef = new WeakReference<>(null);

    public ContactInfoPresenter(PlugInManager app, UserProfile profile)
    {
        this.app = app;
        this.profile = profile;
    }

    @Override
    public ContactInfoView createView(final Context ctx)
    {
        // Detaches any earlier view so that it stops calling into this presenter once a new view
        // replaces it.
        ContactInfoView old = viewRef.get();
        if (old != null) {
            old.setPresenter(null);
        }

        // A null profile is swapped for an empty one so the view always has a profile to bind and
        // save.
        if (profile == null) {
            profile = new UserProfile();
        }
        final ContactInfoView view = new ContactInfoView(ctx);
        viewRef = new WeakReference<>(view);
        view.setPresenter(this);
        view.bind(app.getProfileFlow(), profile);
        app.getEventTracker().buildScreenView("contact information").send();
        return view;
    }

    @Override
    public void trackViewProfile()
    {
        app.getEventTracker().buildLabeledEvent("view profile", "contact information", "tap back").send();
    }

    /**
     * Reads the view from viewRef straight away, so createView has to have run first.
     */
    public void saveProfile()
    {
        ContactInfoView editView = viewRef.get();
        editView.hideKeyboard();

        app.getActiveView().showLoading();
        app.getEventTracker().buildLabeledEvent("view profile", "contact information", "tap save").send();
        app.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs the edit-profile request on the background thread; a response with no raw
                // JSON only hides the loading indicator and shows no message.
                final ApiResponse response = ApiResponse.fromRequest(ProfileRequestFactory.createEditProfileRequest(profile, true));
                if (response.getRawJson() == null) {
                    app.getActiveView().hideLoading();
                } else {
                    app.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String code = response.getStatusCode();
                            String message = response.getMessage();
                            // Fetched again here because the screen may have changed while the
                            // request ran; if the view is gone, only the loader is hidden.
                            ContactInfoView editView = viewRef.get();
                            app.getActiveView().hideLoading();
                            if (editView != null) {
                                // Only status code "200" counts as success; any other code shows
                                // the server's message in the message bar and lets the view handle
                                // the failure.
                                if ("200".equals(code)) {
                                    showSuccess(editView);
                                } else {
                                    app.getActiveView().showMessage(new MessageBar.MessageBarState(1, message,
                                            "view profile", "edit profile failure", null, message));
                                    editView.onSaveFailed();
                                }
                            }

                        }
                    });
                }
            }
        });
    }

    @Override
    public void configureToolbar(ToolbarControl controller)
    {
        StyleService state = app.getProfileFlow();
        // The toolbar is taken from the active view, not from the controller argument.
        Toolbar toolbar = app.getActiveView().getToolbarControl().getToolbar();
        state.getRef("profile", "contactInfo", "screenTitle").applyToolbar(toolbar);
    }

    /**
     * cancelEdit sends the user back to the profile flow on user tap.
     */
    public void cancelEdit()
    {
        app.getEventTracker().buildLabeledEvent("view profile", "contact information", "tap cancel").send();
        ProfileNavigator.showProfile(app);
    }

    public final void showSuccess(ContactInfoView editView)
    {
        // Reads the success text from resources, then clears the keyboard and tells the view the
        // save succeeded.
        String message = editView.getResources().getString(R.string.edit_profile_success_msg);
        app.getActiveView().showMessage(new MessageBar.MessageBarState(2, message, "view profile", "contact information saved successfully"));
        editView.hideKeyboard();
        editView.onSaveSucceeded();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public void trackAction(String action)
    {
        app.getEventTracker().buildLabeledEvent("view profile", "contact information", action).send();
    }
}
