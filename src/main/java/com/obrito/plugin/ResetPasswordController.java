/*
 * Presents the account-transferred step of password reset. createView builds an
 * AccountTransferredView bound with the stored identifier, the verifier and the navigator's items.
 * The toolbar gets a null navigation icon and a title from the profile flow. On continue, an event
 * is recorded and the ResetPasswordFlow is asked to show new-password entry. setCredentials must
 * run before createView for the view to receive the values; otherwise both fields are still null
 * when bound.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ResetPasswordController implements ViewProvider, ToolbarConfigurable {
    public final PlugInManager app;
    public final ResetPasswordFlow navigator;
    public String identifier;
    public String verifier;
    /**
     * Held weakly. Each createView detaches the previous view's listener and then replaces this
     * reference.
     */
    public WeakReference<AccountTransferredView> viewRef = new WeakReference<>(null);

    public ResetPasswordController(PlugInManager app, ResetPasswordFlow navigator) {
        this.navigator = navigator;
        this.app = app;
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public AccountTransferredView createView(Context context) {
        AccountTransferredView newView = new AccountTransferredView(context);
        AccountTransferredView oldView = viewRef.get();
        if (oldView != null) {
            oldView.setListener(null);
        }
        viewRef = new WeakReference<>(newView);

        newView.setListener(this);

        newView.bindText(app.getProfileFlow(), identifier, verifier, navigator.getItems());
        return newView;
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        control.setNavigationIcon((Drawable) null);
        app.getProfileFlow().getRef("resetPassword", "header", "screenTitle").applyText(control.getTitleView());
    }

    public void onContinue() {
        app.getEventTracker()
                .buildLabeledEvent("reset password", "reset password account transfer", "tap continue")
                .send();
        navigator.showNewPasswordEntry();
    }

    /**
     * The values are only read at the next createView; an already-created view is not rebound.
     */
    public void setCredentials(String identifier, String verifier) {
        this.identifier = identifier;
        this.verifier = verifier;
    }
}
