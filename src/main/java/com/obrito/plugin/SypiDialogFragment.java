/*
 * Shows the plug-in's message dialog. The create methods store either texts or a DialogFactory in
 * the fragment arguments, and onCreateDialog reads them back. Because the content lives in the
 * arguments rather than in fields, a re-created fragment builds the same dialog. A factory, when
 * present, takes the place of the default title, subtitle, message and OK layout.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * The plug-in's message dialog: a message with an optional title and subtitle and an OK button,
 * or whatever dialog a DialogFactory builds. Its content lives in the arguments, so it survives
 * re-creation.
 */
public class SypiDialogFragment extends DialogFragment {

    /**
     * Argument keys; onCreateDialog reads these same keys back.
     */
    public static final String KEY_MESSAGE = "sypi.dialog.message";
    public static final String KEY_TITLE = "sypi.dialog.title";
    public static final String KEY_SUBTITLE = "sypi.dialog.subtitle";
    public static final String KEY_FACTORY = "sypi.dialog.factory";

    /**
     * Title and subtitle are stored as null, which onCreateDialog treats as absent.
     */
    public static SypiDialogFragment create(CharSequence message) {
        return create(message, null, null);
    }

    public static SypiDialogFragment create(CharSequence message, CharSequence title) {
        return create(message, title, null);
    }

    public static SypiDialogFragment create(CharSequence message, CharSequence title, CharSequence subTitle) {
        Bundle args = new Bundle();
        args.putCharSequence(KEY_MESSAGE, message);
        args.putCharSequence(KEY_TITLE, title);
        args.putCharSequence(KEY_SUBTITLE, subTitle);
        SypiDialogFragment fragment = new SypiDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * putSerializable needs the factory to be Serializable, so it can be saved with the fragment's
     * state and recreated.
     */
    public static SypiDialogFragment create(EventBusHelper.DialogFactory factory) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_FACTORY, factory);
        SypiDialogFragment fragment = new SypiDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments fall back to an empty bundle, which gives a dialog with no message and
        // no title.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        EventBusHelper.DialogFactory factory = (EventBusHelper.DialogFactory) args.getSerializable(KEY_FACTORY);
        // The factory takes precedence; with a factory, the text keys are never read.
        if (factory != null) {
            return factory.createDialog(requireActivity());
        }
        CharSequence title = args.getCharSequence(KEY_TITLE);
        CharSequence subTitle = args.getCharSequence(KEY_SUBTITLE);
        CharSequence message = args.getCharSequence(KEY_MESSAGE);
        // Example: subtitle "Notice" with message "Retry" gives "Notice\n\nRetry"; with an empty
        // message, the subtitle alone is shown.
        if (!TextUtils.isEmpty(subTitle)) {
            // The subtitle leads the message, set apart by a blank line.
            message = TextUtils.isEmpty(message) ? subTitle : TextUtils.concat(subTitle, "\n\n", message);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PlugInManager.wrapWithTheme(requireContext()))
                .setMessage(message)
                .setPositiveButton(R.string.sypi_ok, (dialog, which) -> dismissAllowingStateLoss());
        // An empty or null title leaves the dialog without a title row.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }
}
