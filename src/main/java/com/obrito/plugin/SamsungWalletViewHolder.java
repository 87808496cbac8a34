/*
 * Fills the texts of a wallet card holder's four inherited sub-views: add, in-wallet, activate and
 * update. It uses string references from the style service. Titles and descriptions are applied
 * directly to TextViews, while buttons only get content descriptions taken from getValue(). The
 * sub-view fields come from WalletCardHolder and must already be set when bindTexts runs, since
 * findViewById is called on each of them.
 */
package com.obrito.plugin;

import android.view.View;
import android.widget.TextView;

public class SamsungWalletViewHolder extends WalletCardHolder {

    public SamsungWalletViewHolder(View view) {
        super(view);
    }

    @Override
    public void bindTexts(StyleService flow) {
        flow.getRef("samsungWallet", "verification", "samsungTitle")
                .applyText((TextView) addToWalletView.findViewById(R.id.addTitle));
        String addToSamsungButton = flow.getRef("samsungWallet", "addToSamsungButton").getValue();
        addToWalletView.findViewById(R.id.addButton).setContentDescription(addToSamsungButton);

        flow.getRef("samsungWallet", "manageSamsung", "title").applyText(
                (TextView) availableInWalletView.findViewById(R.id.inWalletTitle));
        flow.getRef("samsungWallet", "manageSamsung", "subtitle").applyText(
                (TextView) availableInWalletView.findViewById(R.id.inWalletSubtitle));

        flow.getRef("samsungWallet", "setupSamsung", "title").applyText(
                (TextView) activateWalletView.findViewById(R.id.title));
        flow.getRef("samsungWallet", "setupSamsung", "subtitleActivate")
                .applyText((TextView) activateWalletView.findViewById(R.id.description));
        activateWalletView.findViewById(R.id.setupButton)
                .setContentDescription(flow.getRef("samsungWallet", "setupSamsung", "setupButton").getValue());

        // The update sub-view reuses the setup title and setup button label. Only its subtitle
        // key, subtitleUpdate, differs from the activate sub-view.
        flow.getRef("samsungWallet", "setupSamsung", "title").applyText(
                (TextView) updateWalletView.findViewById(R.id.title));
        flow.getRef("samsungWallet", "setupSamsung", "subtitleUpdate")
                .applyText((TextView) updateWalletView.findViewById(R.id.description));
        updateWalletView.findViewById(R.id.setupButton)
                .setContentDescription(flow.getRef("samsungWallet", "setupSamsung", "setupButton").getValue());
    }
}
