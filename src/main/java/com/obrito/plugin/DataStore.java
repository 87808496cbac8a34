package com.obrito.plugin;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.utility.SypiLog;

/**
 * Shows the plug-in's dialogs and bottom sheets on the plug-in's activity, one per tag, handing
 * the plug-in first to those that need it (ResponseCallback).
 */
public class DataStore {

    public final PlugInManager sypi;

    public DataStore(PlugInManager sypi) {
        this.sypi = sypi;
    }

    /**
     * Shows the dialog under the tag, replacing one already shown under it. Nothing is shown
     * while the plug-in has no running activity, or after it saved its state.
     */
    public boolean show(DialogFragment dialog, String tag) {
        Activity activity = PlugInManager.getCurrentActivity();
        if (dialog == null || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            SypiLog.e("sypi", "No activity to show dialog " + tag);
            return false;
        }
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fragments.isStateSaved()) {
            return false;
        }
        if (dialog instanceof ResponseCallback) {
            ((ResponseCallback) dialog).onResponse(sypi);
        }
        DialogFragment previous = (DialogFragment) fragments.findFragmentByTag(tag);
        if (previous != null) {
            previous.dismissAllowingStateLoss();
        }
        dialog.show(fragments, tag);
        return true;
    }

    public boolean showDialog(DialogFragment dialog, String tag) {
        return show(dialog, tag);
    }

    public boolean showBottomSheet(DialogFragment sheet, String tag) {
        return show(sheet, tag);
    }

    /** Opens a full-screen step shown as a dialog (e.g. the activity filter). */
    public boolean navigate(DialogFragment screen, String tag) {
        return show(screen, tag);
    }

    public boolean isShowing(String tag) {
        Activity activity = PlugInManager.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /** Shows the sheet under the tag (the prequal offer details). */
    public boolean store(DialogFragment sheet, String tag) {
        return show(sheet, tag);
    }

    /** Dismisses the dialogs and sheets shown on the plug-in's activity. */
    public void clear() {
        if (!UiThreadUtil.isOnMainThread()) {
            UiThreadUtil.post(this::clear);
            return;
        }
        Activity activity = PlugInManager.getCurrentActivity();
        if (!(activity instanceof FragmentActivity)
                || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            return;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
