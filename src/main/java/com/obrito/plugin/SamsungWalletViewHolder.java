package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

/**
 * Fills the texts for the four wallet card states from the "samsungWallet" style section.
 */
public class SamsungWalletViewHolder extends WalletCardHolder {

    public SamsungWalletViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindTexts(StyleService flow) {
        flow.get("samsungWallet", "verification", "samsungTitle")
                .applyText((TextView) addToWalletView.findViewById(R.id.addTitle));
        String addToSamsungButton = flow.get("samsungWallet", "addToSamsungButton").getValue();
        // The button gets the configured text as its content description only. Its visible label
        // is not set here.
        addToWalletView.findViewById(R.id.addButton).setContentDescription(addToSamsungButton);

        flow.get("samsungWallet", "manageSamsung", "title").applyText(
                (TextView) availableInWalletView.findViewById(R.id.inWalletTitle));
        flow.get("samsungWallet", "manageSamsung", "subtitle").applyText(
                (TextView) availableInWalletView.findViewById(R.id.inWalletSubtitle));

        flow.get("samsungWallet", "setupSamsung", "title").applyText(
                (TextView) activateWalletView.findViewById(R.id.title));
        flow.get("samsungWallet", "setupSamsung", "subtitleActivate")
                .applyText((TextView) activateWalletView.findViewById(R.id.description));
        activateWalletView.findViewById(R.id.setupButton)
                .setContentDescription(flow.get("samsungWallet", "setupSamsung", "setupButton").getValue());

        // The not-activated and update-needed states share the title and setup button text. Only
        // the subtitle key differs.
        flow.get("samsungWallet", "setupSamsung", "title").applyText(
                (TextView) updateWalletView.findViewById(R.id.title));
        flow.get("samsungWallet", "setupSamsung", "subtitleUpdate")
                .applyText((TextView) updateWalletView.findViewById(R.id.description));
        updateWalletView.findViewById(R.id.setupButton)
                .setContentDescription(flow.get("samsungWallet", "setupSamsung", "setupButton").getValue());
    }
}
