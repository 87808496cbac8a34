/*
 * Runs the biometric opt-in settings screen. createView detaches any earlier view, sets the switch
 * from the stored opt-in flag, themes the view, sets the toolbar title and caches the confirmation
 * text from the style service. onOptinChanged turns a switch change into one of two paths.
 * Switching on opens a confirmation dialog; switching off at once updates BiometricPrefs, clears
 * the stored fingerprint keys and shows a message.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

public class BiometricOptinPlugin implements ViewProvider {

    public PlugInManager host;
    public WeakReference<BiometricOptinView> viewRef = new WeakReference<>(null);
    /**
     * Filled in createView and read by showOptinDialog, so the dialog shows the text from the
     * latest view build.
     */
    public String biometricMessage;

    public BiometricOptinPlugin(PlugInManager host) {
        this.host = host;
    }

    @Override
    public BiometricOptinView createView(Context context) {
        BiometricOptinView previous = this.viewRef.get();
        if (previous != null) {
            previous.setListener(null);
        }
        final BiometricOptinView view = new BiometricOptinView(context);
        viewRef = new WeakReference<>(view);

        StyleService styleService = host.getProfileFlow();
        view.setListener(this);
        // The switch reflects the stored opt-in flag, not the enabled flag.
        view.setBiometricsOptin(BiometricPrefs.isOptinConfirmed());
        view.applyTheme(styleService);
        String screenTitle = styleService.getRef("more", "biometric", "screenTitle").getValue();
        biometricMessage = styleService.getRef("more", "biometric", "optinConfirmationMessage").getValue();
        host.getActiveView().getToolbarControl().setTitle(screenTitle);
        host.getEventTracker().buildScreenView("biometrics").send();
        return view;
    }

    public void onOptinChanged(boolean checkedState) {

        if (checkedState) {
            showOptinDialog();
        } else {
            host.getEventTracker()
                    .buildLabeledEvent("biometrics", "touch id/face id", "tap disabled")
                    .send();
            BiometricPrefs.setBiometricEnabled(true);
            BiometricPrefs.setOptinConfirmed(false);
            // Both fingerprint key sets held by DigitalCardManager are cleared along with the
            // prefs.
            DigitalCardManager.clearFingerprintCdKeys();
            DigitalCardManager.clearFingerprintSzKeys();
            host.getActiveView().showMessage(0, "Fingerprint/Face Authentication disabled");
        }
    }

    public void showOptinDialog() {
        EventBusHelper.DialogFactory builder = new EventBusHelper.DialogFactory() {
            @Override
            public Dialog createDialog(Context context) {
                return new AlertDialog.Builder(context)
                        .setMessage(biometricMessage)
                        .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                host.getEventTracker()
                                        .buildLabeledEvent("biometrics", "touch id/face id", "tap enable")
                                        .send();
                                // Confirming clears navigation history and logs out before the
                                // enabled pref is written.
                                host.getActiveView().clearHistory();
                                host.logOut();
                                BiometricPrefs.setBiometricEnabled(false);
                            }
                        })
                        .setNegativeButton(R.string.sypi_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel resets the switch to the stored opt-in flag, which this
                                // dialog has not changed, so the toggle that opened it is undone.
                                viewRef.get().setBiometricsOptin(BiometricPrefs.isOptinConfirmed());
                            }
                        })
                        .create();
            }
        };

        // The dialog is built through a factory, so ErrorDialogs supplies the Context when it
        // shows it.
        ErrorDialogs.showDialog(builder);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
