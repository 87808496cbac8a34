/*
 * Builds the Contact us page from an inflated layout, fills its header and message from the style
 * service's text refs, and shows the configured customer service number as a tappable row. The
 * toolbar title comes from the same style service, under a different ref. Each createView call
 * sends a screen-view event, and a tap on the number sends a labeled event before it dials.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Contact us (More menu): the customer service text and number; tapping the number dials it.
 */
public class ContactUsPresenter implements ViewProvider, ToolbarConfigurable {

    /**
     * The plug-in whose style service and event tracker createView and configureToolbar read on
     * each call.
     */
    public final PlugInManager sypi;

    public ContactUsPresenter(PlugInManager sypi) {
        this.sypi = sypi;
    }

    /**
     * The number comes from constants.phoneNumber.customerService; without one the phone row is
     * hidden.
     */
    @Override
    public View createView(Context context) {
        // Inflated with no parent, so the root's layout params from the XML are dropped; the next
        // line sets them to fill the container instead.
        View view = LayoutInflater.from(context).inflate(R.layout.sypi_contact_us, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        StyleService style = sypi.getProfileFlow();
        PaletteStyler palette = style.getPalette();
        palette.setPageBackground(view);

        TextView header = view.findViewById(R.id.tvHeader);
        header.setText(style.getRef("more", "contactUs", "header").getValue());
        palette.styleOnBackgroundText(header);
        TextView message = view.findViewById(R.id.tvMessage);
        message.setText(style.getRef("more", "contactUs", "message").getValue());
        palette.styleOnBackgroundText(message);

        // Final because the click listener captures it; an empty string is treated like a missing
        // number.
        final String phone = style.getConfigReader().getStringAt("constants", "phoneNumber", "customerService");
        View phoneLink = view.findViewById(R.id.llPhoneLink);
        TextView phoneText = view.findViewById(R.id.tvPhone);
        ImageView phoneIcon = view.findViewById(R.id.ivPhoneIcon);
        if (phone == null || phone.isEmpty()) {
            phoneLink.setVisibility(View.GONE);
        } else {
            phoneText.setText(phone);
            phoneText.setTextColor(palette.primaryColor());
            palette.tintImage(phoneIcon, "primary");
            AppUtils.setAccessibilityButtonRole(phoneLink);
            // The number dialed is the one read when the view was built; a later config change
            // does not reach an existing view.
            phoneLink.setOnClickListener(v -> {
                sypi.getEventTracker().buildLabeledEvent("contact us", "call customer service", "tap").send();
                AppUtils.dialPhone(phone);
            });
        }

        // Sent on every createView call, whether or not a number was found.
        sypi.getEventTracker().buildScreenView("contact us").send();
        return view;
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        // Read on each call from more/menu/contactUs, which is a separate ref from the page header
        // under more/contactUs.
        config.setTitle(sypi.getProfileFlow().getRef("more", "menu", "contactUs").getValue());
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }
}
