/*
 * Builds the More menu as a vertical list inside a scroll view, with one text row and one thin
 * divider for each entry. setListener and bindContent should come before setMenuItems. Rows are
 * styled only when bindContent has already stored the palette, and taps reach whichever presenter
 * is set at the moment of the tap.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import java.util.List;

/**
 * The More menu: one row per entry the presenter lists, in its order. Tapping a row reports the
 * entry to the presenter; the version row only shows the plug-in version.
 */
public class MoreMenuView extends NestedScrollView {

    /**
     * The menu's entries. The presenter writes each entry's title from the config before showing
     * the menu; the defaults below stand until then.
     */
    public enum MenuEntry {
        ITEM_VIEW_PROFILE("Profile"),
        ITEM_ACTIVATE_CARD("Activate card"),
        ITEM_MANAGE_CARDHOLDERS("Manage cardholders"),
        ITEM_NOTIFICATIONS("Alerts settings"),
        ITEM_LOGIN_SETTINGS("Login settings"),
        ITEM_STATEMENT_SETTINGS("Paperless statements"),
        ITEM_BIOMETRICS("Biometric login"),
        ITEM_FREEZE_CARD("Freeze card"),
        ITEM_REPORT_LOST_STOLEN("Report lost or stolen card"),
        ITEM_WALLETS("Digital wallets"),
        ITEM_TERMS("Terms and conditions"),
        ITEM_PRIVACY("Privacy policy"),
        ITEM_CONTACT("Contact us"),
        ITEM_ACCESSIBILITY("Accessibility"),
        ITEM_TUTORIAL("Tutorials"),
        ITEM_LOGOUT("Log out"),
        /**
         * The empty title is never shown, because setMenuItems gives this row the plug-in version
         * text instead.
         */
        ITEM_VERSION("");

        /**
         * This field is public and not final on an enum constant, so a title written here changes
         * that entry for every menu view in the process.
         */
        public String title;

        MenuEntry(String title) {
            this.title = title;
        }
    }

    public MoreMenuPresenter listener;
    public final LinearLayout menuList;
    public PaletteStyler styler;

    public MoreMenuView(Context context) {
        super(context);
        // Fill-viewport stretches the list to the full height even when it has only a few rows.
        setFillViewport(true);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuList = new LinearLayout(context);
        menuList.setOrientation(LinearLayout.VERTICAL);
        addView(menuList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(MoreMenuPresenter listener) {
        this.listener = listener;
    }

    public void bindContent(StyleService profileFlow) {
        styler = profileFlow.getPalette();
        styler.setPageBackground(this);
    }

    public void setMenuItems(List<MenuEntry> items) {
        // Clearing first means a repeated call replaces the rows instead of adding a second copy.
        menuList.removeAllViews();
        // This is 16 dp converted to pixels, so a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (final MenuEntry entry : items) {
            TextView row = new TextView(getContext());
            row.setPadding(padding, padding, padding, padding);
            if (entry == MenuEntry.ITEM_VERSION) {
                row.setText(SynchronyPlugIn.getVersionText("Version"));
                row.setAlpha(0.6f);
            } else {
                row.setText(entry.title);
                row.setContentDescription(entry.title);
                // The listener field is read when the tap happens, so a presenter set or cleared
                // after the rows are built still takes effect.
                row.setOnClickListener(v -> {
                    if (listener != null) listener.onItemSelected(entry);
                });
                AppUtils.setAccessibilityButtonRole(row);
            }
            // The styler is null until bindContent runs, so rows built before that keep the
            // default look.
            if (styler != null) {
                styler.styleOnBackgroundText(row);
            }
            menuList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            View divider = new View(getContext());
            if (styler != null) {
                styler.setQuaternaryBackground(divider);
            }
            // The divider is one density unit tall but never less than 1 px: a density of 0.75
            // truncates to 0 and becomes 1, while 3.0 gives 3 px.
            menuList.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.max(1, (int) getResources().getDisplayMetrics().density)));
        }
    }
}
