/*
 * Shows a feedback page with a rating scale, scale labels, a description, a free-text box with a
 * character counter, and Continue and Cancel buttons. The constructor inflates and wires
 * everything, and applyTheme later styles it and sets the character limit from config. Each setter
 * both updates the screen and records its value in viewState. restoreState can then take a saved
 * ViewState and replay it through the same setters. Continue refuses to submit until setRating has
 * stored a rating, and both buttons do nothing while no NpsSurveyPlugin listener is set.
 */
package com.obrito.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.common.util.Strings;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedbackFormView extends NestedScrollView {
    public NpsSurveyPlugin listener;

    public AppCompatButton continueButton;
    public AppCompatButton cancelButton;

    public FeedbackScaleController optionsSelector;

    public TextView leftLabel;
    public TextView centerLabel;
    public TextView rightLabel;
    public TextView descriptionView;

    public SyfEditText feedbackInput;
    public TextView characterCountView;

    public ProgressBar progressBar;
    public TextView requiredLabel;

    /**
     * This stays 0 until applyTheme reads the configured limit. A counter drawn before then shows
     * "/0".
     */
    public Integer maxCharacters = 0;

    /**
     * This records what the setters last showed so restoreState can rebuild the page. restoreState
     * replaces it entirely.
     */
    public ViewState viewState = new ViewState();

    public class ViewState {
        public String placeholder = "";
        public String description = "";

        public List items = new ArrayList();
        /**
         * -1 means no rating was chosen. hasRating tests for exactly this value, so the Continue
         * handler blocks submission until setRating stores something else.
         */
        public int rating = -1;

        /**
         * There are exactly three slots, for the left, centre and right labels in that order.
         */
        public String[] labels = new String[3];

        public boolean hasRating() {
            return rating != -1;
        }
    }

    public FeedbackFormView(Context context) {
        super(context);
        initViews(context);
    }

    public void setListener(NpsSurveyPlugin listener) {
        this.listener = listener;
    }

    public void setPlaceholderText(String placeholder) {
        if (!Strings.isEmptyOrWhitespace(placeholder)) {
            feedbackInput.setHint(placeholder);
            feedbackInput.setContentDescription(placeholder);
        }

        viewState.placeholder = placeholder;
    }

    public void setDescription(String description) {
        descriptionView.setText(description);

        viewState.description = description;
    }

    public String getFeedbackText() {
        return feedbackInput.getText().toString().trim();
    }

    public String getSelectedItemId() {
        return optionsSelector.getSelectedId();
    }

    /**
     * Both numbers use the default locale's grouping. For example, 12 characters against a limit
     * of 1000 show "12/1,000" in a US locale, with the spoken text "12 of 1,000 characters".
     */
    private void setFeedbackCharacterCount(CharSequence characters) {
        String maxNum = NumberFormat.getNumberInstance().format(maxCharacters);
        String currentNum = NumberFormat.getNumberInstance().format(characters.length());
        String count = currentNum + "/" + maxNum;

        characterCountView.setText(count);
        String description = currentNum + " of " + maxNum + " characters";
        characterCountView.setContentDescription(description);
    }

    public final TextWatcher characterCountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable characters) {
            setFeedbackCharacterCount(characters);

            // The polite live region is set in a posted task after the first edit. Later count
            // changes are then announced by accessibility services without interrupting the user.
            characterCountView.post(() ->
                characterCountView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE));
        }
    };

    public ViewState getViewState() {
        return viewState;
    }

    public void applyTheme(StyleService styleService) {
        PaletteStyler palette = styleService.getPalette();

        // The limit uses a default of 0 when the config has none for this key. The same value then
        // caps the input below.
        maxCharacters = styleService.getConfigReader().getMaxLength("feedbackTextView", 0);

        palette.setPageBackground(this);

        palette.tintIndeterminateOnSurface(progressBar);
        palette.styleOnSurfaceText(leftLabel);
        palette.styleOnSurfaceText(centerLabel);
        palette.styleOnSurfaceText(rightLabel);
        palette.styleOnSurfaceText(descriptionView);
        palette.styleOnSurfaceText(characterCountView);

        // The three scale labels and the counter are drawn at 60% opacity, which dims them against
        // the main text.
        leftLabel.setAlpha(.6f);
        centerLabel.setAlpha(.6f);
        rightLabel.setAlpha(.6f);
        characterCountView.setAlpha(.6f);

        styleService.getRef("appFeedback", "form", "continueButton").applyButtonPrimary(continueButton);
        styleService.getRef("appFeedback", "form", "cancelButton").applyButtonSecondary(cancelButton);

        FormRef placeholderStyle = styleService.getRef("appFeedback", "form", "textViewPlaceholder");
        placeholderStyle.setHintAndDescription(feedbackInput);
        palette.styleEditTextWithColor(feedbackInput, 0xFF);

        feedbackInput.setInputLength(maxCharacters);

        // The counter is drawn right away so it shows the limit before the user types.
        setFeedbackCharacterCount(feedbackInput.getTextAsString());
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sypi_feedback_text_page, this, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Fill-viewport stretches the content to the scroll view's height even when it is shorter.
        setFillViewport(true);

        optionsSelector = new FeedbackScaleController(this);

        leftLabel = findViewById(R.id.leftLabel);
        centerLabel = findViewById(R.id.centerLabel);
        rightLabel = findViewById(R.id.rightLabel);

        progressBar = findViewById(R.id.feedbackProgress);
        descriptionView = findViewById(R.id.description);
        feedbackInput = (SyfEditText) findViewById(R.id.etFeedback);
        requiredLabel = findViewById(R.id.requiredLabel);

        characterCountView = findViewById(R.id.tvFeedbackCharacterCount);

        continueButton = (AppCompatButton)findViewById(R.id.btnContinue);
        cancelButton = (AppCompatButton)findViewById(R.id.btnCancel);

        // The inner edit text may be absent. When present, it becomes multi-line, capped at a
        // resource-defined line count, and scrolls within itself.
        if (feedbackInput.getEditText() != null) {
            feedbackInput.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            feedbackInput.getEditText().setMaxLines(getResources().getInteger(R.integer.sypi_feedback_form_nps_max_lines));
            feedbackInput.getEditText().setVerticalScrollBarEnabled(true);
            feedbackInput.getEditText().setMovementMethod(new ScrollingMovementMethod());
        }

        feedbackInput.addTextWatcher(characterCountWatcher);

        cancelButton.setOnClickListener((view) -> {
            if (listener == null) {
                return;
            }

            listener.onCancel();
        });

        continueButton.setOnClickListener((view) -> {
            if (listener == null) {
                return;
            }

            // Without a rating the page shows the required message, announces it for
            // accessibility, and stops before hiding the keyboard or submitting.
            if (!viewState.hasRating()) {
                requiredLabel.setText("A 0–10 rating is required");
                announceForAccessibility(requiredLabel.getText());
                return;
            }

            AppUtils.hideKeyboard();

            listener.submitSurvey();
        });

        // When a current activity exists, its window keeps the soft keyboard hidden at first and
        // pans instead of resizing.
        Activity activity = PlugInManager.getCurrentActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * This clears any earlier "rating is required" message, tracks the chosen id, and records the
     * rating that Continue checks.
     */
    public void setRating(String id, int rating) {
        requiredLabel.setText("");
        listener.trackScoreSelected(id);

        viewState.rating = rating;
    }

    public void setItems(List items, StyleService styleService, FeedbackScaleController.LayoutCallback callback) {
        optionsSelector.showChoices(items, styleService, callback);

        // A copy is stored, so later changes to the caller's list do not change the saved state.
        viewState.items = new ArrayList(items);
    }

    public void setLabels(String left, String center, String right) {
        leftLabel.setText(left);
        centerLabel.setText(center);
        rightLabel.setText(right);

        if (3 == viewState.labels.length) {
            viewState.labels[0] = left;
            viewState.labels[1] = center;
            viewState.labels[2] = right;
        }
    }

    /**
     * A null state is ignored. Otherwise the placeholder, description and items are replayed
     * through their setters. The saved rating is selected in the layout callback, after the
     * choices have been built.
     */
    public void restoreState(ViewState state, StyleService styleService) {
        if (state == null) {
            return;
        }

        viewState = state;
        setPlaceholderText(state.placeholder);
        setDescription(state.description);
        setItems(state.items, styleService, () -> {
            optionsSelector.selectChoice(state.rating);
        });

        if (3 == state.labels.length) {
            leftLabel.setText(state.labels[0]);
            centerLabel.setText(state.labels[1]);
            rightLabel.setText(state.labels[2]);
        }
    }
}
