/*
 * Runs an NPS feedback survey screen. On first creation, loadSurvey starts a survey session in the
 * background and keeps the session id and the ids and types of the first two question pages. It
 * then fills the form on the UI thread with the first page's text, choices and column labels. A
 * rebuilt view instead restores the previous view's state. submitSurvey and submitSkipped send the
 * answer with those stored ids; the first opens a FeedbackPresenter on success, and the second
 * runs on back and does nothing until a session exists. Request errors are shown through
 * FeedbackUtils.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NpsSurveyPlugin implements ViewProvider, ToolbarConfigurable, BackHandler {

    public WeakReference<FeedbackFormView> viewRef = new WeakReference<>(null);
    /**
     * These fields are set on the background thread by loadSurvey and read by both submit methods;
     * they stay empty strings until a survey loads.
     */
    public String sessionId = "";
    public String firstQuestionType = "";
    public String firstQuestionId = "";
    public String secondQuestionType = "";
    public String secondQuestionId = "";
    /**
     * Used as the free-text placeholder; it stays empty when the survey has only one page.
     */
    public String secondQuestionDisplay = "";

    public final PlugInManager host;

    public NpsSurveyPlugin(PlugInManager host) {
        this.host = host;
    }

    @Override
    public View createView(Context context) {
        // The new view is built before the old one is read, so previous below is still the earlier
        // view.
        final FeedbackFormView view = newFormView(context);

        FeedbackFormView previous = this.viewRef.get();
        FeedbackFormView.ViewState state = null;
        if (previous != null) {
            previous.setListener(null);
            // The old view's state is kept so a rebuilt screen keeps its answers and does not
            // start a second survey.
            state = previous.getViewState();
        }
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.applyTheme(host.getProfileFlow());
        // if brand new view
        if (state == null) {
            loadSurvey();
        } else {
            view.restoreState(state, host.getProfileFlow());
        }

        // Logged on every creation, restores included.
        host.getEventTracker().buildScreenView("feedback nps survey").prs("2").send();

        return view;
    }

    public FeedbackFormView newFormView(Context context) {
        return new FeedbackFormView(context);
    }

    public final void loadSurvey() {
        host.getActiveView().showLoading();
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                final SurveyResponse response = SurveyRequests.startSurvey(host);
                if (response.isSuccess()) {
                    sessionId = response.sessionId;
                    final List<SurveyResponse.QuestionPage> questions = response.questions;
                    // With zero pages there is nothing to show: progress is dismissed, and the
                    // return skips the later dismiss and leaves the form empty.
                    if (questions.size() == 0) {
                        host.getActiveView().dismissProgress();
                        return;
                    }
                    final SurveyResponse.QuestionPage firstPage = questions.get(0);
                    firstQuestionId = firstPage.id;
                    firstQuestionType = firstPage.type;
                    // The second page is optional; when present, its display text later becomes
                    // the placeholder.
                    if (questions.size() > 1) {
                        final SurveyResponse.QuestionPage secondPage = questions.get(1);
                        secondQuestionId = secondPage.id;
                        secondQuestionType = secondPage.type;
                        secondQuestionDisplay = secondPage.display;
                    }

                    // The question fields are assigned before this post, so the posted code and
                    // later submits read the loaded values.
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {

                            String description = firstPage.display;
                            ArrayList items = new ArrayList<>(firstPage.choices);

                            // Regex for the literal "[product type]"; the brackets are escaped
                            // because unescaped they would form a character class.
                            String tag = "\\[product type\\]";

                            // The product name comes from the account snapshot's account type;
                            // with no snapshot the placeholder is replaced by an empty string.
                            String product = (host.getIdleTimer().getAccountSnapshot() != null ? host.getProfileFlow().getProductName(host.getIdleTimer().getAccountSnapshot().getAccountType()) : "");
                            // "(?i)" makes the match ignore case, so "[Product Type]" is replaced
                            // too; for example, "Rate [product type]" with product name "Card"
                            // becomes "Rate Card".
                            String disclosure = description.replaceAll("(?i)" + tag, product);

                            viewRef.get().setDescription(disclosure);
                            viewRef.get().setItems(items, host.getProfileFlow(), null);
                            viewRef.get().setPlaceholderText(secondQuestionDisplay);

                            final List<String> fullColumnLabels = firstPage.options.columnLabels;
                            // With three or more labels, the first three fill left, middle and
                            // right. With exactly two, they take the outer places and the middle
                            // is blank. With fewer than two, no labels are set.
                            if (3 <= fullColumnLabels.size()) {
                                final String columnLabel0 = fullColumnLabels.get(0);
                                final String columnLabel1 = fullColumnLabels.get(1);
                                final String columnLabel2 = fullColumnLabels.get(2);
                                viewRef.get().setLabels(columnLabel0, columnLabel1, columnLabel2);
                            } else if(2 == fullColumnLabels.size()) {

                                final String columnLabel0 = fullColumnLabels.get(0);
                                final String columnLabel1 = fullColumnLabels.get(1);
                                viewRef.get().setLabels(columnLabel0, "", columnLabel1);
                            }
                        }
                    });

                } else {
                    // On a failed start the error is shown and the survey screen closes, since
                    // there are no questions to answer.
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            String errRsp = response.getMessage();
                            FeedbackUtils.showError(host, errRsp);
                            host.getActiveView().close();
                        }
                    });
                }
                // Reached after both branches, so progress is dismissed once the UI work has been
                // posted, not after it has run.
                host.getActiveView().dismissProgress();
            }

        });
    }

    /**
     * The selection and text are read before the background hand-off, so the request uses the
     * values present at tap time.
     */
    public void submitSurvey() {
        final String selectedItemId = viewRef.get().getSelectedItemId();
        final String feedbackText = viewRef.get().getFeedbackText();
        host.getActiveView().showLoading();
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Compared with submitSkipped, the second and third arguments are false/null here
                // instead of null/true; all other values passed are the same.
                final SurveyResponse response = SurveyRequests.submitSurveyAnswerWithText(host, false, null, sessionId,
                        selectedItemId, feedbackText, firstQuestionType, firstQuestionId,
                        secondQuestionType, secondQuestionId);
                if (response.isSuccess()) {
                    FeedbackPresenter presenter = new FeedbackPresenter(host);
                    presenter.setSurvey(response);
                    // On success the returned survey goes to a FeedbackPresenter, which becomes
                    // the next screen.
                    host.getActiveView().navigate(presenter);
                } else {
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            String errRsp = response.getMessage();
                            FeedbackUtils.showError(host, errRsp);
                        }
                    });
                }
                host.getActiveView().dismissProgress();
            }
        });
        // The tap is logged as soon as the request is scheduled, whatever its result.
        host.getEventTracker().buildLabeledEvent("feedback", "nps",
                "tap continue").send();
    }

    public void onCancel() {
        host.getEventTracker().buildLabeledEvent("feedback", "nps", "tap cancel").send();
        host.getActiveView().close();
    }

    private void trackClose() {
        host.getEventTracker().buildLabeledEvent(
                "feedback",
                "feedback navigation",
                "tap close").send();
    }

    @Override
    public void onBack() {
        submitSkipped();
    }

    /**
     * With no session id, no survey was started, so there is nothing to record as skipped.
     */
    public void submitSkipped() {
        if(TextUtils.isEmpty(sessionId))
        {
            return;
        }
        final String selectedItemId = viewRef.get().getSelectedItemId();
        final String feedbackText = viewRef.get().getFeedbackText();
        host.getActiveView().showLoading();
        host.runInBackground(new Runnable() {
            @Override
            public void run() {
                final SurveyResponse response = SurveyRequests.submitSurveyAnswerWithText(host, null, true, sessionId,
                        selectedItemId, feedbackText, firstQuestionType, firstQuestionId,
                        secondQuestionType, secondQuestionId);
                // Only failures are shown; a successful skip just dismisses progress.
                if (!response.isSuccess()) {
                    UiThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            String errRsp = response.getMessage();
                            FeedbackUtils.showError(host, errRsp);
                        }
                    });
                }
                host.getActiveView().dismissProgress();
            }
        });
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        final StyleService styleService = host.getProfileFlow();
        // The menu icon is cleared but a click listener is still set; a click logs a close and
        // goes back.
        toolbarControl.setMenuIcon((Drawable) null);
        toolbarControl.setMenuClickListener(item -> {
            trackClose();
            host.getActiveView().goBack();
            return true;
        });
        Toolbar toolbar = toolbarControl.getToolbar();
        styleService.getRef("appFeedback", "form", "title").applyToolbar(toolbar);
    }


    /**
     * The item id is appended to the label, so choosing item "7" logs "tap 7".
     */
    public void trackScoreSelected(String itemId) {
        host.getEventTracker().buildLabeledEvent("feedback", "select a nps score",
                "tap " + itemId).send();
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

}
