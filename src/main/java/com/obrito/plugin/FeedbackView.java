package com.obrito.plugin;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The satisfaction (OSAT) page of the feedback survey: the NPS form's rating scale and labels
 * without its text box, answering to a FeedbackPresenter instead of the NPS plug-in.
 */
public class FeedbackView extends FeedbackFormView {

    public FeedbackPresenter presenter;
    public StyleService styleService;

    public FeedbackView(Context context) {
        super(context);
        feedbackInput.setVisibility(View.GONE);
        characterCountView.setVisibility(View.GONE);
        centerLabel.setVisibility(View.INVISIBLE);

        cancelButton.setOnClickListener(view -> {
            if (presenter != null) {
                presenter.submitSurveyCancel();
            }
        });
        // A rating is required before the answer is sent.
        continueButton.setOnClickListener(view -> {
            if (presenter == null) {
                return;
            }
            if (!viewState.hasRating()) {
                requiredLabel.setText("A rating is required");
                announceForAccessibility(requiredLabel.getText());
                return;
            }
            presenter.submitSurvey();
        });
    }

    public void setPresenter(FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    public void applyStyle(StyleService styleService) {
        this.styleService = styleService;
        applyTheme(styleService);
    }

    @Override
    public void setRating(String id, int rating) {
        requiredLabel.setText("");
        if (presenter != null) {
            presenter.onScoreSelected(id);
        }
        viewState.rating = rating;
    }

    public void showChoices(List choices, PaletteStyler colors) {
        applyColors(colors);
        setItems(choices, styleService, null);
    }

    /**
     * The low and high ends of the scale; there is no middle label on this page.
     */
    public void setColumnLabels(String low, String high) {
        setLabels(low, "", high);
    }

    public void restoreState(ViewState state, PaletteStyler colors) {
        applyColors(colors);
        restoreState(state, styleService);
    }

    public final void applyColors(PaletteStyler colors) {
        if (colors == null) {
            return;
        }
        colors.styleOnSurfaceText(descriptionView);
        colors.styleOnSurfaceText(leftLabel);
        colors.styleOnSurfaceText(rightLabel);
    }
}
