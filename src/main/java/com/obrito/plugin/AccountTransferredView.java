/*
 * Scrollable password-reset screen that shows an old and a new card with a continue button. The
 * constructor inflates the layout through initViews, so bindText must run after construction.
 * bindText binds the step indicator at step 1 and fills each label from configured text,
 * substituting card tokens. A tap on continue calls the listener's onContinue only if one is set.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class AccountTransferredView extends ScrollView {

    public TextView oldCardTitle;
    public TextView oldCardSubtitle;
    public TextView newCardTitle;
    public TextView newCardSubtitle;
    public StepProgressGroup stepProgress;
    public AppCompatButton continueButton;
    /**
     * Does nothing until setListener supplies a controller.
     */
    public View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onContinue();
            }
        }
    };

    public ResetPasswordController listener;

    public AccountTransferredView(Context context) {
        super(context);
        initViews();
    }

    public void setListener(ResetPasswordController listener) {
        this.listener = listener;
    }

    public void bindText(StyleService configResources, String oldCard, String newCard, List adapter) {

        // The step group is marked at index 1.
        stepProgress.bind(configResources, adapter, 1);
        configResources
            .getRef("resetPassword", "accountTransfer", "oldCardTitle")
            .applyText(oldCardTitle);
        // Each label is first filled from configuration and then has a token replaced: the old
        // card title swaps old_card for the old card, while the old card subtitle and both new
        // card labels swap new_card for the new card.
        oldCardTitle.setText(
            replaceCardText(oldCardTitle.getText().toString(), "old_card", oldCard)
        );

        configResources
            .getRef("resetPassword", "accountTransfer", "oldCardSubtitle")
            .applyText(oldCardSubtitle);
        oldCardSubtitle.setText(
            replaceCardText(oldCardSubtitle.getText().toString(), "new_card", newCard)
        );

        configResources
            .getRef("resetPassword", "accountTransfer", "newCardTitle")
            .applyText(newCardTitle);
        newCardTitle.setText(
            replaceCardText(newCardTitle.getText().toString(), "new_card", newCard)
        );

        configResources
            .getRef("resetPassword", "accountTransfer", "newCardSubtitle")
            .applyText(newCardSubtitle);
        newCardSubtitle.setText(
            replaceCardText(newCardSubtitle.getText().toString(), "new_card", newCard)
        );

        configResources
            .getRef("resetPassword", "accountTransfer", "continueButton")
            .applyButtonPrimary(continueButton);
        // The shared listener field is attached each time bindText runs, so a later setListener
        // still takes effect.
        continueButton.setOnClickListener(continueClickListener);
    }

    public final void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sypi_password_reset_account_transferred, this, true);

        stepProgress = (StepProgressGroup) findViewById(R.id.stepProgressGroup);
        oldCardTitle = (TextView) findViewById(R.id.header);
        oldCardSubtitle = (TextView) findViewById(R.id.headerLabel);
        newCardTitle = (TextView) findViewById(R.id.newCardHeader);
        newCardSubtitle = (TextView) findViewById(R.id.newCardLabel);
        continueButton = (AppCompatButton) findViewById(R.id.continueButton);
    }

    /**
     * Second argument is the token to find, third the replacement. An empty label yields an empty
     * string; an empty token or replacement leaves the label unchanged; e.g. label "Card
     * old_card", token old_card and replacement 1234 give "Card 1234".
     */
    public final String replaceCardText(String label, String oldCard, String newCard) {
        String result;
        if (TextUtils.isEmpty(label)) {
            result = "";
        } else if (TextUtils.isEmpty(oldCard) || TextUtils.isEmpty(newCard)) {
            result = label;
        } else {
            result = label.replace(oldCard, newCard);
        }

        return  result;
    }
}
