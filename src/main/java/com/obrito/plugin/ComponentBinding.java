/*
 * Pairs a UiComponent with the View that renders it and keeps the component's current text value,
 * which starts as an empty string, plus an optional listener. resetDefaults hands off to the
 * component's own updateDefaultValues and does not touch the stored value or the view.
 */
package com.obrito.plugin;

import android.view.View;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

public class ComponentBinding {

    public UiComponent component;
    public View view;

    public String value = "";
    public ComponentListener listener;

    public ComponentBinding(UiComponent component, View toBind){
        this.component = component;
        this.view = toBind;
    }

    public UiComponent getComponent() {
        return component;
    }

    public View getView() {
        return view;
    }

    public void resetDefaults() {
        component.updateDefaultValues();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }
}
