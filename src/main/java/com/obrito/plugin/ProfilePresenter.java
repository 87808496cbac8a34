package com.obrito.plugin;

import android.content.Context;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.UserProfile;

import java.lang.ref.WeakReference;

/**
 * View profile (More menu): loads the profile with the "profile" call and shows it masked in a
 * ProfileView. Editing a section first checks the risk ("edit_profile_evaluate_risk"), then asks
 * for verification (ProfileViewStep), which opens the section's editor.
 */
public class ProfilePresenter implements ViewProvider, ToolbarConfigurable, ProfileListener {

    public final PlugInManager sypi;
    public WeakReference<ProfileView> viewRef = new WeakReference<>(null);
    public UserProfile profile;

    public ProfilePresenter(PlugInManager sypi) {
        this.sypi = sypi;
    }

    /**
     * The profile is read again each time the screen is built, so edits made in the editors show
     * when the user comes back.
     */
    @Override
    public ProfileView createView(Context context) {
        ProfileView old = viewRef.get();
        if (old != null) {
            old.setListener(null);
        }
        ProfileView view = new ProfileView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        // Bound once, with the profile as loaded: a line hidden for an empty value stays hidden.
        loadProfile();
        sypi.getEventTracker().buildScreenView("view profile").send();
        return view;
    }

    public final void loadProfile() {
        sypi.getActiveView().showLoading();
        sypi.runInBackground(() -> {
            final ApiResponse response = ApiResponse.fromRequest(ProfileRequestFactory.createProfileRequest());
            sypi.postToUiThread(() -> {
                sypi.getActiveView().hideLoading();
                JsonObject json = response.getRawJson();
                if (json == null || !"200".equals(response.getStatusCode())) {
                    String message = response.getMessageText();
                    sypi.getActiveView().showMessage(new MessageBar.MessageBarState(1, message,
                            "view profile", "load profile failure", null, message));
                    return;
                }
                profile = new UserProfile(json);
                ProfileView view = viewRef.get();
                if (view != null) {
                    view.bindProfile(sypi.getProfileFlow(), profile);
                }
            });
        });
    }

    /**
     * Ignored until the profile has loaded. A risk check the server refuses shows its message and
     * opens nothing.
     */
    @Override
    public void onEditRequested(final String section) {
        if (profile == null) {
            return;
        }
        sypi.getEventTracker().buildLabeledEvent("view profile", section, "tap edit").send();
        final UserProfile editable = profile.copy();
        sypi.getActiveView().showLoading();
        sypi.runInBackground(() -> {
            final ApiResponse response = ApiResponse.fromRequest(ProfileRequestFactory.createEvaluateRiskRequest());
            sypi.postToUiThread(() -> {
                sypi.getActiveView().hideLoading();
                if ("200".equals(response.getStatusCode())) {
                    sypi.getActiveView().navigate(new ProfileViewStep(sypi, new EligibilityService(), false, section, editable));
                } else {
                    String message = response.getMessageText();
                    sypi.getActiveView().showMessage(new MessageBar.MessageBarState(1, message,
                            "view profile", "edit profile failure", null, message));
                }
            });
        });
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        config.setTitle(sypi.getProfileFlow().getRef("profile", "home", "screenTitle").getValue());
    }

    /**
     * Full width, so the summary stays under the verification step and the editors, and going
     * back from an editor lands here.
     */
    @Override
    public boolean isFullWidth() {
        return true;
    }
}
