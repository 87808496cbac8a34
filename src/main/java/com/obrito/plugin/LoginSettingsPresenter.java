/*
 * Presents the full-width login settings screen and records persistent-login toggles. createView
 * builds a new view, unhooks the previous view's toggle listener and keeps only a weak reference
 * to the new view. It also sets the toolbar title from the style strings and sends a screen-view
 * event. onLoginToggled stores the user's choice and sends a labeled analytics event.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public class LoginSettingsPresenter implements ViewProvider {

    public WeakReference viewRef = new WeakReference<>(null);
    public final PlugInManager host;

    public LoginSettingsPresenter(PlugInManager host) {
        this.host = host;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public View createView(Context context) {
        LoginSettingsView view = new LoginSettingsView(context);
        LoginSettingsView oldView = (LoginSettingsView) viewRef.get();
        // Unhooking the replaced view stops it from calling back into this presenter.
        if (oldView != null) {
            oldView.setToggleListener(null);
        }
        viewRef = new WeakReference<>(view);

        view.setToggleListener(this);
        StyleService strings = host.getProfileFlow();
        view.bindContent(strings);

        FormRef titleKey = strings.getRef("more", "loginSettings", "screenTitle");
        Navigator replacePanel = host.getActiveView();
        replacePanel.getToolbarControl().setTitle(titleKey.getValue());
        host.getEventTracker().buildScreenView("login settings").send();

        return view;
    }

    public void onLoginToggled(boolean enabled, String buttonTitle) {
        LoginTutorialPrefs.setPersistentLogin(enabled);
        // buttonTitle is lowercased for the label, so a null title throws here before the event is
        // sent.
        host.getEventTracker().buildLabeledEvent("login settings", buttonTitle.toLowerCase(),
                enabled ? "tap enable" : "tap disabled")
                .send();
    }
}
