/*
 * Runs an app-feedback survey screen. The presenter shows the survey's third question page in a
 * FeedbackView, and when a view is rebuilt it keeps the previous view's state instead. Submit and
 * skip send the selected choice through SurveyRequests.submitSurveyAnswer on a background task.
 * The sessionId, questionId and questionType used there are filled from the survey in
 * restoreViewState. A successful submit saves the dismiss date and navigates to
 * FeedbackSuccessScreen, and any failure shows an error posted to the UI thread.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeedbackPresenter implements ViewProvider, ToolbarConfigurable, BackHandler {

    public final PlugInManager app;
    public final String errorTag = "FEEDBACK_ERROR_DIALOG_POSITIVE";
    public WeakReference<FeedbackView> viewRef = new WeakReference<>(null);
    public SurveyResponse survey;
    /**
     * Empty until restoreViewState reads a survey with at least three question pages; a rebuilt
     * view keeps the earlier values.
     */
    public String sessionId = "";
    public String questionType = "";
    public String questionId = "";

    public FeedbackPresenter(PlugInManager app) {
        this.app = app;
    }

    @Override
    public View createView(Context context) {
        FeedbackView view = createFeedbackView(context);
        // The earlier view's state is captured before viewRef is replaced, so a rebuild does not
        // lose the current selection.
        FeedbackView previous = viewRef.get();
        FeedbackView.ViewState restored = null;
        if (previous != null) {
            previous.setPresenter(null);
            restored = previous.getViewState();
        }

        viewRef = new WeakReference<>(view);

        view.setPresenter(this);
        view.applyStyle(app.getProfileFlow());
        // Must run after viewRef points at the new view and its presenter is set, because
        // restoreViewState draws into viewRef.get().
        restoreViewState(restored);
        app.getEventTracker().buildScreenView("feedback osat survey").prs("3").send();
        return view;
    }

    @NonNull
    public FeedbackView createFeedbackView(Context context) {
        return new FeedbackView(context);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    public void submitSurvey() {
        // Expects a live view; with none, the next line throws.
        final FeedbackView view = viewRef.get();
        final String answer = view.getSelectedItemId();
        String message = app.getProfileFlow().getRef("appFeedback", "form", "loadingMessage").getValue();

        app.getActiveView().showLoadingMessage(message);
        app.runInBackground(() -> {
            // Submits with true in the first flag slot and null in the second; submitSkip passes
            // them the other way round.
            final SurveyResponse surveyResponse = SurveyRequests.submitSurveyAnswer(
                app,
                true,
                null,
                sessionId,
                answer,
                questionType,
                questionId
            );

            if (surveyResponse.isSuccess()) {
                FeedbackUtils.saveDismissDate();
                app.getEventTracker().buildScreenView("feedback submission processing").prs("4").send();
                app.getActiveView().navigate(new FeedbackSuccessScreen(app));
            } else {
                UiThreadUtil.post(() -> {
                    String meg = surveyResponse.getMessage();
                    FeedbackUtils.showError(app, meg);
                });
            }

            // Progress is dismissed on both outcomes, from the background task.
            app.getActiveView().dismissProgress();
        });

        // Sent right away on the calling thread, before the background submit finishes.
        app.getEventTracker().buildLabeledEvent("feedback", "osat", "tap submit").send();
    }

    public void submitSurveyCancel() {
        app.getEventTracker().buildLabeledEvent("feedback", "osat", "tap cancel").send();

        Navigator activeView = app.getActiveView();
        activeView.closeDialog();
    }

    public void onScoreSelected(String score) {
        app.getEventTracker().buildLabeledEvent("feedback", "select an osat score", "tap " + score).send();
    }

    public void setSurvey(SurveyResponse survey) {
        this.survey = survey;
    }

    public void submitSkip() {
        final FeedbackView view = viewRef.get();
        final String answer = view.getSelectedItemId();
        app.getActiveView().showLoading();
        // A successful skip only dismisses progress; unlike submit it neither navigates nor saves
        // the dismiss date.
        app.runInBackground(() -> {
            final SurveyResponse surveyResponse = SurveyRequests.submitSurveyAnswer(
                app,
                null,
                true,
                sessionId,
                answer,
                questionType,
                questionId
            );

            if (!surveyResponse.isSuccess()) {
                UiThreadUtil.post(() -> {
                    String meg = surveyResponse.getMessage();
                    FeedbackUtils.showError(app, meg);
                });
            }
            app.getActiveView().dismissProgress();
        });
    }

    @Override
    public void onBack() {
        // Back does not navigate directly; it records a skip for the current question.
        submitSkip();
    }

    @Override
    public void configureToolbar(ToolbarControl bar) {
        StyleService style = app.getProfileFlow();
        bar.setNavigationIcon((Drawable) null);
        // Any menu item closes the screen; the item id is not checked.
        bar.setOnMenuItemClickListener(item -> {
            trackCloseTap();
            Navigator control = app.getActiveView();
            control.goBack();
            return true;
        });

        Toolbar toolbar = bar.getToolbar();
        style.getRef("appFeedback", "form", "title").applyToolbar(toolbar);
    }

    private void trackCloseTap() {
        app.getEventTracker()
            .buildLabeledEvent("feedback", "feedback navigation", "tap close").send();
    }

    public final void restoreViewState(FeedbackView.ViewState saved) {
        // Saved state from an earlier view wins over rebuilding from the survey.
        if (saved != null) {
            FeedbackView view = viewRef.get();
            view.restoreState(saved, app.getProfileFlow().getPalette());
            return;
        }

        if (survey == null) {
            return;
        }

        List<SurveyResponse.QuestionPage> questions = survey.questions;
        // The question at index 2 is used, so surveys with fewer than three pages leave the view
        // empty and the ids unset.
        if (3 > questions.size()) {
            return;
        }

        sessionId = survey.sessionId;
        SurveyResponse.QuestionPage question = questions.get(2);
        questionId = question.id;
        questionType = question.type;
        String description = question.display;
        List choices = new ArrayList<>(question.choices);
        viewRef.get().setDescription(description);
        viewRef.get().showChoices(choices, app.getProfileFlow().getPalette());

        List<String> columnLablels = question.options.columnLabels;
        // Only the first two column labels are used, and only when at least two are present.
        if (2 <= columnLablels.size()) {
            viewRef.get().setColumnLabels(columnLablels.get(0), columnLablels.get(1));
        }
    }
}
