package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The biometric opt-in screen: a switch for fingerprint/face login with its label and a short
 * description. Turning the switch reports to the {@link BiometricOptinPlugin}; setting it from
 * code ({@link #setBiometricsOptin}) does not.
 */
public class BiometricOptinView extends LinearLayout {

    public BiometricOptinPlugin listener;
    public final SwitchCompat optinSwitch;
    public final TextView label;
    public final TextView description;

    public final CompoundButton.OnCheckedChangeListener checkedListener = (button, checked) -> {
        if (listener != null) {
            listener.onOptinChanged(checked);
        }
    };

    public BiometricOptinView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.sypi_biometric_optin, this, true);
        optinSwitch = findViewById(R.id.swBiometricOptin);
        label = findViewById(R.id.tvBiometricLabel);
        description = findViewById(R.id.tvBiometricDescription);
        optinSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Null detaches the view: switch changes then report nowhere.
     */
    public void setListener(BiometricOptinPlugin listener) {
        this.listener = listener;
    }

    /**
     * Shows the stored opt-in state without reporting it as a change.
     */
    public void setBiometricsOptin(boolean optedIn) {
        optinSwitch.setOnCheckedChangeListener(null);
        optinSwitch.setChecked(optedIn);
        optinSwitch.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Label and description from the "more" / "biometric" texts of the theme; a missing text keeps
     * the layout's own.
     */
    public void applyTheme(StyleService styleService) {
        applyText(styleService, "optinLabel", label);
        applyText(styleService, "optinDescription", description);
        label.setContentDescription(label.getText());
        optinSwitch.setContentDescription(label.getText());
    }

    public static void applyText(StyleService styleService, String key, TextView view) {
        String text = styleService.getRef("more", "biometric", key).getValue();
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }
}
