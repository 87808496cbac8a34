/*
 * Settings row showing a label and a persistent-login switch. The constructor calls initViews,
 * which inflates the layout and attaches the checked listener. bindContent then applies styles and
 * text and sets the switch from LoginTutorialPrefs. User toggles go to the presenter given to
 * setToggleListener, along with the label text.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

public class LoginSettingsView extends RelativeLayout {

    public SwitchCompat persistentLoginSwitch;
    public LoginSettingsPresenter toggleListener;

    /**
     * Field initializers run before the constructor body, so this listener exists when initViews
     * attaches it; label is read only when a change fires.
     */
    public final CompoundButton.OnCheckedChangeListener checkedListener = (box, isChecked) -> {
        // isPressed excludes changes made while the switch is not pressed, such as setChecked in
        // bindContent, so only touch-driven toggles are reported.
        if (toggleListener != null && box.isPressed()) {
            toggleListener.onLoginToggled(isChecked, this.label.getText().toString());
        }
    };

    public TextView label;

    public LoginSettingsView(Context context) {
        super(context);
        initViews(context);
    }

    public void setToggleListener(LoginSettingsPresenter listener) {
        this.toggleListener = listener;
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_login_settings, this, true);
        this.label = (TextView) findViewById(R.id.tvLabel);
        this.persistentLoginSwitch = (SwitchCompat) findViewById(R.id.syfSwitch);
        this.persistentLoginSwitch.setOnCheckedChangeListener(checkedListener);
    }

    public void bindContent(StyleService styles) {
        styles.getPalette().setPageBackground(this);
        styles.getRef("more", "loginSettings", "enablePersistentLogin").applyText(label);
        styles.getPalette().styleSwitch(persistentLoginSwitch);
        // Set after the listener is attached; the isPressed check keeps this from reaching the
        // presenter.
        persistentLoginSwitch.setChecked(LoginTutorialPrefs.shouldShowPersistentLogin());
        persistentLoginSwitch.setContentDescription(styles.getRef("more", "loginSettings", "enablePersistentLogin").getValue());
    }
}
