/*
 * Passes text through the plug-in's getVersionText and shows the result in a TextView.
 */
package com.obrito.plugin;

import android.content.Context;
import android.widget.TextView;

public abstract class VersionTextHelper {

    public static String versionText(Context context, String text) {
        return SynchronyPlugIn.getVersionText(text);
    }

    public static void setVersionText(TextView textView, String text) {
        text = VersionTextHelper.versionText(textView.getContext(), text);
        textView.setText(text);
    }

}
