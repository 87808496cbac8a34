package com.obrito.plugin;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obrito.plugin.utility.SypiLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the plug-in's dialogs and bottom sheets on the plug-in's activity, one per tag, and keeps
 * helper objects that a dialog's screen shares with the screen that opened it, by tag.
 */
public class DataStore {

    public final PlugInManager sypi;
    public final Map<String, Object> stored = new HashMap<>();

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

    public synchronized void store(Object value, String tag) {
        stored.put(tag, value);
    }

    public synchronized Object get(String tag) {
        return stored.get(tag);
    }

    public synchronized void clear() {
        stored.clear();
    }
}
