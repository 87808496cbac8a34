package com.obrito.plugin;

import com.obrito.plugin.more.pn.networking.data.UiComponent;

/**
 * On-screen state of an amount input box: the amount and the error text waiting to be shown.
 */
public class InputViewData extends UiComponent.ViewData {
    public String inputText = "";
}
