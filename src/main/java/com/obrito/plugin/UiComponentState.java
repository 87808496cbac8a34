/*
 * Holds a mutable copy of a component's value and toggled flag, filled by a constructor or by
 * update.
 */
package com.obrito.plugin;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

public class UiComponentState {
    /**
     * Boxed, so it can be null when the component supplies none.
     */
    public Integer value;
    public boolean toggled;

    public UiComponentState() {
    }

    public void update(UiComponent component) {
        this.value = component.value;
        this.toggled = component.toggled;
    }

    public UiComponentState(UiComponent component) {
        this.value = component.value;
        this.toggled = component.toggled;
    }
}
