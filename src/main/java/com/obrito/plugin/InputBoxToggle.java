/*
 * Connects a host's checkbox to its input box. The box starts with the host's checked state. Each
 * click stores the new state on the host, notifies the parent and then the listeners, and shows
 * the input layout only while the box is checked. bindCheckBox must run before getInputBoxLayout
 * can return anything but null.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

public class InputBoxToggle
{
    public CheckboxGroup host;
    public LinearLayout inputBoxLayout;

    public InputBoxToggle(CheckboxGroup host)
    {
        this.host = host;
    }

    public void bindCheckBox() {
        inputBoxLayout = host.getView().findViewById(R.id.inputboxLayout);

        final AppCompatCheckBox box = host.getCheckBox();
        box.setChecked(host.isChecked());
        box.setOnClickListener(view -> {
            host.setChecked(box.isChecked());
            host.notifyParent();
            host.notifyChanged();
            int visibility = box.isChecked() ? View.VISIBLE :  View.GONE;
            inputBoxLayout.setVisibility(visibility);
        });
    }

    public LinearLayout getInputBoxLayout() {
        return inputBoxLayout;
    }
}
