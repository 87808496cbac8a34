/*
 * The AutoPay form used to change an existing enrolment, with an extra "Cancel AutoPay" link whose
 * taps go to the listener's onCancelAutoPayClicked. It reuses the base form and its styling, then
 * restyles the cancel link and the continue button from the theme's "autopay" → "modification"
 * entries.
 */
package com.obrito.plugin;

import android.content.Context;
import android.widget.TextView;

/**
 * The AutoPay form for changing an existing enrolment. It adds a link that cancels AutoPay.
 */
public class ModifyAutoPayView extends AutoPayView {

    public final TextView cancelAutoPayLink;

    public ModifyAutoPayView(Context context) {
        super(context);
        cancelAutoPayLink = addText("Cancel AutoPay");
        cancelAutoPayLink.setOnClickListener(v -> {
            if (listener != null) listener.onCancelAutoPayClicked();
        });
        AppUtils.setAccessibilityButtonRole(cancelAutoPayLink);
    }

    @Override
    public void applyStyle(StyleService styles) {
        super.applyStyle(styles);
        applyRef(styles.getRef("autopay", "modification", "cancelButton"), cancelAutoPayLink);
        styles.getPalette().styleLinkText(cancelAutoPayLink);
        // This runs after super.applyStyle, so the modification entry is the last one applied to
        // the continue button.
        applyRef(styles.getRef("autopay", "modification", "continueButton"), continueButton);
    }
}
