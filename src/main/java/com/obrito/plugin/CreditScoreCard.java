/*
 * Wraps the views of the credit score card inside a given layout and switches it among three
 * display states: loading, an error with a refresh link, and the score button. Clicks on the
 * button and the refresh text are forwarded to the AccountAction listener, and the style service
 * supplies the colors and text styles of each part.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.TextViewCompat;

public class CreditScoreCard {

    public Context context;
    public TextView scoreText;
    public CardView cardView;
    public AppCompatButton actionButton;
    public ProgressBar progressBar;
    public AppCompatTextView errorText;
    public TextView refreshText;
    public PlugInManager host;
    public AccountAction listener;

    /**
     * All child views are looked up by id in card, so the layout must contain each of them before
     * this runs.
     */
    public CreditScoreCard(@NonNull ViewGroup card, PlugInManager host) {
        context = card.getContext();
        this.host = host;
        cardView = card.findViewById(R.id.creditScoreCard);
        scoreText = card.findViewById(R.id.tvCreditScore);
        actionButton = card.findViewById(R.id.btnCreditScore);
        progressBar = card.findViewById(R.id.creditScoreProgressBar);
        errorText = card.findViewById(R.id.tvCreditScoreError);
        refreshText = card.findViewById(R.id.tvCreditScoreRefresh);
        // The lambdas read listener when a click happens, so setListener may come after
        // construction but must precede the first tap, or the click hits a null listener.
        setClickListeners();
    }

    public void applyTheme(@NonNull StyleService profile) {
        // Card
        profile.getPalette().setSurfaceBackground(cardView);

        // Credit Score card header text
        profile.getRef("account", "home", "creditScore", "headerText").applyText(scoreText);

        // Score Button text
            // @see bindViewButton() and bindGetButton()

        // Loading Spinner
        profile.getPalette().tintIndeterminatePrimary(progressBar);

        // Error/Refresh state text
        profile.getRef("account", "home", "creditScore", "errorMessage").applyText(errorText);
        refreshText.setTextColor(profile.getPalette().resolveColor("primary", Color.BLUE));
        // Tints the refresh text's compound drawables with the accent color, separately from its
        // text color.
        TextViewCompat.setCompoundDrawableTintList(refreshText, ColorStateList.valueOf(profile.getPalette().accentColor()));
    }

    /**
     * bindViewButton and bindGetButton style the same button, so the one called last decides its
     * text.
     */
    public void bindViewButton(@NonNull StyleService profile) {
        // sets the score button text
        profile.getRef("account", "home", "creditScore", "viewScoreButton").applyButtonAlternate(actionButton);
    }

    public void bindGetButton(@NonNull StyleService profile) {
        // sets the score button text
        profile.getRef("account", "home", "creditScore", "getScoreButton").applyButtonAlternate(actionButton);
    }

    public void setClickListeners() {
        actionButton.setOnClickListener((v) -> listener.onCreditScoreClick());
        refreshText.setOnClickListener((v) -> listener.onCreditScoreRefreshClick());
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's layout space while the spinner shows, unlike GONE.
        actionButton.setVisibility(View.INVISIBLE);
        errorText.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
    }

    public void showError() {
        errorText.setVisibility(View.VISIBLE);
        refreshText.setVisibility(View.VISIBLE);
        // The spinner and button keep their space while the message and refresh link show.
        progressBar.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.INVISIBLE);
    }

    public void resetState() {
        // Resetting returns the card to the score button state.
        showScoreButton();
    }

    public void showErrorState() {
        showError();
    }

    public void showScoreButton() {
        errorText.setVisibility(View.GONE);
        refreshText.setVisibility(View.GONE);
        // Each state method sets all four views, so switching states in any order leaves no stale
        // view visible.
        progressBar.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
    }

    public void setListener(AccountAction listener) {
        this.listener = listener;
    }
}
