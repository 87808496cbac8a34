/*
 * Supplies an account-info view to the plugin host: createView builds the view, keeps only a weak
 * reference to it, and at once binds it to the style service that the host returns from
 * getProfileFlow.
 */
package com.obrito.plugin;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AccountInfoPlugin implements ViewProvider, VerificationCallbacks {

    public WeakReference<AccountInfoView> viewRef = new WeakReference<>(null);
    public final PlugInManager host;

    public AccountInfoPlugin(PlugInManager host) {
        this.host = host;
    }

    @Override
    public AccountInfoView createView(Context context) {
        final AccountInfoView view = new AccountInfoView(context);
        viewRef = new WeakReference<>(view);
        bindAccountInfo();
        return view;
    }

    public final AccountInfoView getView() {
        return viewRef.get();
    }

    public void bindAccountInfo() {
        StyleService styleService = host.getProfileFlow();
        // This needs a live view. createView calls it right after storing the reference, while its
        // local variable still holds the view strongly.
        getView().bind(styleService);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
