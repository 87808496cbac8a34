/*
 * A scrolling page that stacks a title above a body text in one padded vertical column. The
 * constructor builds the views, and bind then applies the page background and the account/info
 * title and body styles from a StyleService, so the page is unstyled until bind runs.
 */
package com.obrito.plugin;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

/**
 * The account information page: a title and the explanatory text the config gives under
 * account/info.
 */
public class AccountInfoView extends NestedScrollView {

    public final TextView titleText;
    public final TextView bodyText;

    public AccountInfoView(Context context) {
        super(context);
        setFillViewport(true);
        // 16dp converted to pixels is used for the outer padding and the gap above the body; a
        // density of 2.0, for example, gives 32 pixels.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        titleText = new TextView(context);
        titleText.setTextSize(20f);
        bodyText = new TextView(context);
        bodyText.setPadding(0, padding, 0, 0);
        content.addView(titleText);
        content.addView(bodyText);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(StyleService styleService) {
        styleService.getPalette().setPageBackground(this);
        styleService.getRef("account", "info", "title").applyBaseStyle(titleText);
        styleService.getRef("account", "info", "body").applyBaseStyle(bodyText);
    }
}
