/*
 * Wallet setup screen. Inflates a layout with a title, a description and two wallet card holders
 * built around sub-views. Each per-wallet method goes through cardFor to pick the holder for a
 * WalletType and does nothing when there is none. applyManageText chooses the title and subtitle
 * texts per wallet, and bindText sets the verification texts and the dark mode of both holders.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerifiedWalletView extends LinearLayout {

    public TextView titleView;
    public TextView descriptionView;
    public GooglePayButtonView googlePayView;
    public SamsungWalletViewHolder samsungPayView;

    public WalletSetupFlow callback;

    public VerifiedWalletView(Context context, WalletSetupFlow callback) {
        super(context);
        this.setCallback(callback);
        this.inflateLayout(context);
    }

    public void setCallback(WalletSetupFlow callback) {
        this.callback = callback;
    }

    /**
     * Method names differ from the holder's: this sets the activate listener, setPrimaryListener
     * the add listener, and setSecondaryListener the update listener.
     */
    public void setClickListener(WalletType wallet, View.OnClickListener listener) {
        WalletCardHolder card = this.cardFor(wallet);
        if (card != null) {
            card.setActivateClickListener(listener);
        }
    }

    public void setPrimaryListener(WalletType wallet, View.OnClickListener listener) {
        WalletCardHolder card = this.cardFor(wallet);
        if (card != null) {
            card.setAddClickListener(listener);
        }
    }

    public void setSecondaryListener(WalletType wallet, View.OnClickListener listener) {
        WalletCardHolder card = this.cardFor(wallet);
        if (card != null) {
            card.setUpdateClickListener(listener);
        }
    }

    public void setWalletStatus(WalletType wallet, WalletCardState state) {
        WalletCardHolder card = this.cardFor(wallet);
        if (card != null) {
            card.showState(state);
        }
    }

    public void bindCard(WalletType wallet, StyleService strings) {
        WalletCardHolder card = this.cardFor(wallet);
        if (card != null) {
            card.bindTexts(strings);
            card.setRootVisibility(View.VISIBLE);
        }
    }

    public void applyManageText(WalletType wallet, StyleService strings) {
        FormRef title;
        FormRef subtitle;
        // Every wallet other than SAMSUNG_PAY uses the GOOGLE_PAY keys. A null wallet throws,
        // since Java switch rejects null.
        switch (wallet) {
            case SAMSUNG_PAY:
                title = strings.getRef("samsungWallet", "manageSamsung", "title");
                subtitle = strings.getRef("samsungWallet", "manageSamsung", "subtitle");
                break;
            case GOOGLE_PAY:
            default:
                title = strings.getRef("googleWallet", "manageGoogle", "title");
                subtitle = strings.getRef("googleWallet", "manageGoogle", "subtitle");
                break;
        }
        title.setTextAndDescription(this.titleView);
        subtitle.setTextAndDescription(this.descriptionView);
    }

    public void bindText(StyleService strings) {
        strings.getRef("googleWallet", "cardNotAddedTitle").setTextAndDescription(this.titleView);
        strings.getRef("googleWallet", "verification", "subtitle").setTextAndDescription(this.descriptionView);
        // The same dark-mode flag from the strings is applied to both holders.
        boolean enabled = strings.isDarkMode();
        this.googlePayView.setDarkMode(enabled);
        this.samsungPayView.setDarkMode(enabled);
    }

    /**
     * Returns null for any type other than the two handled, which makes the callers no-ops.
     */
    public final WalletCardHolder cardFor(WalletType wallet) {
        switch (wallet) {
            case GOOGLE_PAY:
                return this.googlePayView;
            case SAMSUNG_PAY:
                return this.samsungPayView;
            default:
                return null;
        }
    }

    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_wallet_verified, this, true);
        this.titleView = this.findViewById(R.id.title);
        this.descriptionView = this.findViewById(R.id.description);
        this.googlePayView = new GooglePayButtonView(this.findViewById(R.id.googlePay));
        this.samsungPayView = new SamsungWalletViewHolder(this.findViewById(R.id.samsungPay));
    }

}
