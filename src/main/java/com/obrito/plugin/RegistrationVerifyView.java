package com.obrito.plugin;

import android.content.Context;

/**
 * The verification form of the registration (card CVV, or a code sent to the card holder): the
 * {@link CvvSsnVerifyView} form, whose labels and steps the registration step fills in.
 */
public class RegistrationVerifyView extends CvvSsnVerifyView {

    public RegistrationVerifyView(Context context) {
        super(context);
    }
}
