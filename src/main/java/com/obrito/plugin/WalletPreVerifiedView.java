/*
 * Builds a panel that either invites the user to verify their identity or shows a not-available
 * message, inflated from a layout into this LinearLayout. initViews runs from the constructor and
 * looks up the views. setWalletsAccessible switches which group is shown, and applyStrings fills
 * the text from StyleService references. The verify button forwards clicks to the listener set
 * through setListener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Group;

public class WalletPreVerifiedView extends LinearLayout {
    public Group verifyGroup;
    public TextView titleView;
    public TextView descriptionView;
    public AppCompatButton verifyButton;
    public WalletsViewControl listener;
    public Group notAvailableGroup;
    public TextView notAvailableTitle;
    public TextView notAvailableDescription;

    public WalletPreVerifiedView(Context context) {
        super(context);
        initViews(context);
    }

    public void setWalletsAccessible(boolean allowed) {
        if(allowed) {
            verifyGroup.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden group's space in the layout; a
            // ConstraintLayout Group passes the visibility to each view it references.
            notAvailableGroup.setVisibility(INVISIBLE);
        }
        else {
            verifyGroup.setVisibility(INVISIBLE);
            notAvailableGroup.setVisibility(VISIBLE);
        }
    }

    public void setListener(WalletsViewControl listener) {
        this.listener = listener;
    }

    public final void initViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated views become children of this view, which lets the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.sypi_wallet_pre_verified, this, true);

        verifyGroup = findViewById(R.id.verifyGroup);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        verifyButton = findViewById(R.id.verifyButton);
        // The listener is read at click time, so setListener must have been called before the
        // button is pressed.
        verifyButton.setOnClickListener(v->listener.onVerifyIdentity());

        notAvailableGroup = findViewById(R.id.notAvailableGroup);
        notAvailableTitle = findViewById(R.id.notAvailableTitle);
        notAvailableDescription = findViewById(R.id.notAvailableDescription);
    }

    public void applyStrings(StyleService config) {
        config.getRef("googleWallet", "verification", "title").applyText(titleView);
        config.getRef("googleWallet", "verification", "subtitle").applyText(descriptionView);
        config.getRef("googleWallet", "verification", "verifyButton").applyButtonPrimary(verifyButton);
        config.getRef("googleWallet", "notAvailable", "title").applyText(notAvailableTitle);
        config.getRef("googleWallet", "notAvailable", "subtitle").applyText(notAvailableDescription);
    }
}
