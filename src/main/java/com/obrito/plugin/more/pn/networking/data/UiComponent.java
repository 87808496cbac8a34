package com.obrito.plugin.more.pn.networking.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the server-built alert settings screen ("get_alerts"). type names the kind of view
 * ("screen", "label", "togglebutton", "inputbox", "footerbutton"); a toggle's amount inputs are
 * its children. toggled and value are what the server holds; viewData is what the user has
 * entered and is never read from or written to JSON.
 */
public class UiComponent {

    public String key = "";
    public String type = "";
    public Data data = new Data();
    /**
     * Amount in cents for an input box; null when the server sends none.
     */
    public Integer value;
    public boolean toggled;
    public List<UiComponent> children = new ArrayList<>();

    public transient ViewData viewData = new ViewData();

    public UiComponent() {
    }

    public static class Data {
        public String content = "";
        /**
         * Margins in dp: top, bottom, left, right.
         */
        public List<Integer> padding = new ArrayList<>();
    }

    /**
     * The on-screen state of the component.
     */
    public static class ViewData {
        public boolean checked;
        public Integer amountInCents;
    }

    /**
     * Puts the server values back on screen: the toggle state and the amount.
     */
    public void updateDefaultValues() {
        if (viewData == null) {
            viewData = new ViewData();
        }
        viewData.checked = toggled;
        viewData.amountInCents = value == null ? 0 : value;
    }

    public List<UiComponent> getChildren() {
        return children == null ? new ArrayList<>() : children;
    }
}
