package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

/**
 * The Google Pay row of the wallet settings screen: fills the texts of its four status views from
 * the "googleWallet" style section (Google Pay has no activate or update step, so only the add and
 * in-wallet views are used).
 */
public class GooglePayButtonView extends WalletCardHolder {

    public GooglePayButtonView(View view) {
        super(view);
    }

    @Override
    public void bindTexts(StyleService flow) {
        if (addToWalletView != null) {
            flow.getRef("googleWallet", "verification", "googleTitle")
                    .setTextAndDescription((TextView) addToWalletView.findViewById(R.id.addTitle));
            String addToGoogleButton = flow.getRef("googleWallet", "addToGoogleButton").getValue();
            // As for Samsung Pay, the configured text is the buttons' content description; their
            // visible label is the wallet's own art.
            addToWalletView.findViewById(R.id.addButton).setContentDescription(addToGoogleButton);
            addToWalletView.findViewById(R.id.addButtonDarkMode).setContentDescription(addToGoogleButton);
        }
        if (availableInWalletView != null) {
            flow.getRef("googleWallet", "manageGoogle", "title").setTextAndDescription(
                    (TextView) availableInWalletView.findViewById(R.id.inWalletTitle));
            flow.getRef("googleWallet", "manageGoogle", "subtitle").setTextAndDescription(
                    (TextView) availableInWalletView.findViewById(R.id.inWalletSubtitle));
        }
    }
}
