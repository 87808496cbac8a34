package com.obrito.plugin;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * The navigator's toolbar as screens see it: title, navigation (back) icon and menu items. The
 * navigator resets it before each screen's configureToolbar, so every screen starts from a title-less
 * toolbar whose navigation icon goes back when there is somewhere to go back to.
 */
public final class ToolbarControl {

    public final Toolbar toolbar;
    public final TextView titleView;
    public final Navigator navigator;
    public MenuItem.OnMenuItemClickListener menuListener;

    public ToolbarControl(Toolbar toolbar, TextView titleView, Navigator navigator) {
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.navigator = navigator;
        toolbar.setOnMenuItemClickListener(item ->
                menuListener != null && menuListener.onMenuItemClick(item));
    }

    /**
     * Gives the toolbar's title text view the heading role so screen readers announce it as one.
     */
    public static void setupTitle(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), toolbar.getTitle())) {
                ViewCompat.setAccessibilityHeading(child, true);
            }
        }
    }

    /**
     * Back to the state every screen starts from: no title, no menu, the back arrow when the
     * history can go back, and back taps going to the navigator.
     */
    public void reset() {
        toolbar.getMenu().clear();
        // The layout's colours: a screen that styled the bar (styleToolbar) takes its colours along.
        toolbar.setBackgroundResource(R.color.sypi_toolbar_background);
        int textColor = ContextCompat.getColor(toolbar.getContext(), R.color.sypi_toolbar_text);
        toolbar.setTitleTextColor(textColor);
        titleView.setTextColor(textColor);
        menuListener = null;
        setTitle(null);
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);
        toolbar.setLogo(null);
        toolbar.setVisibility(View.VISIBLE);
        showDefaultNavigationIcon();
        setNavigationClickListener(v -> navigator.goBack());
    }

    public void refresh() {
        toolbar.invalidate();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView titleView() {
        return titleView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setContentDescription(title);
        ViewCompat.setAccessibilityHeading(titleView, true);
    }

    /** Sets the title and the label screen readers announce for it (the title when null). */
    public void setTitle(CharSequence title, String accessibilityLabel) {
        setTitle(title);
        if (accessibilityLabel != null) {
            titleView.setContentDescription(accessibilityLabel);
        }
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** The title's text view, for screens that style the title themselves. */
    public TextView getScreenTitle() {
        return titleView;
    }

    public void setSubtitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    public void setShadowVisible(boolean visible) {
        ViewCompat.setElevation(toolbar, visible ? toolbar.getResources().getDisplayMetrics().density * 4 : 0);
    }

    // Navigation (back) icon.

    public void showDefaultNavigationIcon() {
        if (navigator.showsBackArrow()) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(toolbar.getContext(), R.drawable.sypi_ic_back));
            toolbar.setNavigationContentDescription("Back");
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    public void resetNavigationIcon() {
        showDefaultNavigationIcon();
    }

    public void setNavigationIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void setHomeIcon(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void b(Drawable icon) {
        setNavigationIcon(icon);
    }

    public void hideBackButton() {
        setNavigationIcon(null);
    }

    public void setLogo(Drawable logo) {
        toolbar.setLogo(logo);
    }

    public void setNavigationClickListener(View.OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setNavigationListener(View.OnClickListener listener) {
        setNavigationClickListener(listener);
    }

    public void setBackListener(View.OnClickListener listener) {
        setNavigationClickListener(listener);
    }

    // Menu.

    /**
     * Adds an always-shown action with the given title; a tap goes to listener, or to the menu
     * listener when listener is null. The icons' art is a placeholder, so the item shows its title,
     * a word, in the icon's place.
     */
    public MenuItem addMenuItem(String title, int iconRes, MenuItem.OnMenuItemClickListener listener) {
        MenuItem item = toolbar.getMenu().add(Menu.NONE, View.generateViewId(), Menu.NONE, title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (listener != null) {
            item.setOnMenuItemClickListener(listener);
        }
        return item;
    }

    public MenuItem addMenuItem(String title, int iconRes) {
        return addMenuItem(title, iconRes, null);
    }

    public MenuItem addAction(String title, int iconRes, MenuItem.OnMenuItemClickListener listener) {
        return addMenuItem(title, iconRes, listener);
    }

    public MenuItem addCloseItem(MenuItem.OnMenuItemClickListener listener) {
        return addMenuItem("Close", R.drawable.sypi_ic_close, listener);
    }

    /** A close action that closes the plug-in. */
    public MenuItem addCloseItem() {
        return addCloseItem(item -> {
            navigator.close();
            return true;
        });
    }

    /**
     * The close action of the login, apply interstitial and credit score screens. The login screen
     * leaves it out itself when the host app hid it (SynchronyPlugIn.hideLoginCloseButton).
     */
    public MenuItem showCloseMenu() {
        return addCloseItem();
    }

    public MenuItem showCloseButton() {
        return showCloseMenu();
    }

    public void clearMenu() {
        toolbar.getMenu().clear();
    }

    /** Icon of the menu's first item; a null icon leaves the item as text. */
    public void setMenuIcon(Drawable icon) {
        if (toolbar.getMenu().size() > 0) {
            toolbar.getMenu().getItem(0).setIcon(icon);
        }
    }

    public void setActionIcon(Drawable icon) {
        setMenuIcon(icon);
    }

    public void setCloseIcon(Drawable icon) {
        setMenuIcon(icon);
    }

    /** Icon of the menu's second item. */
    public void setSecondaryIcon(Drawable icon) {
        if (toolbar.getMenu().size() > 1) {
            toolbar.getMenu().getItem(1).setIcon(icon);
        }
    }

    /** Receives taps on menu items that have no listener of their own. */
    public void setMenuItemListener(MenuItem.OnMenuItemClickListener listener) {
        menuListener = listener;
    }

    public void setMenuClickListener(MenuItem.OnMenuItemClickListener listener) {
        setMenuItemListener(listener);
    }

    public void setMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        setMenuItemListener(listener);
    }

    public void setMenuListener(MenuItem.OnMenuItemClickListener listener) {
        setMenuItemListener(listener);
    }

    public void setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        setMenuItemListener(listener);
    }

    public void setOnMenuItemClick(MenuItem.OnMenuItemClickListener listener) {
        setMenuItemListener(listener);
    }
}
