package com.obrito.plugin;

import android.content.Context;

/**
 * The eligibility step of the user ID lookup and of the registration: the card number with the
 * billing zip code (or, for an address outside the US, the date of birth). The form and its rules
 * are those of {@link StepScreen}, set up by the flow from its labels.
 */
public class LookupUserScreen extends StepScreen {

    public LookupUserScreen(Context context) {
        super(context);
    }
}
