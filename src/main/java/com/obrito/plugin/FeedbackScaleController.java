/*
 * Builds a row of tappable rating digits from survey choices and tracks which one is selected.
 * showChoices waits for the scale's first layout pass so it can size square cells from the
 * measured width. It then inflates one digit view and one selection overlay per choice and keeps
 * both lists index-aligned with choices. Tapping a digit hides every overlay, shows the tapped
 * one, stores its index, and reports the choice id and index to the form view.
 */
package com.obrito.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrito.plugin.feedback.networking.data.SurveyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the scale view to access children
 */
public class FeedbackScaleController {

    public List<SurveyResponse.Choice> choices;
    public List<TextView> digitViews = new ArrayList<>();
    public List<View> selectionViews = new ArrayList<>();
    /**
     * -1 means nothing is chosen yet. hasSelection and getSelectedId depend on this value.
     */
    public int selectedIndex = -1;
    public FeedbackFormView feedbackView;

    public FeedbackScaleController(FeedbackFormView view) {
        this.feedbackView = view;
    }

    public final void attachClickListeners() {
        // Setting a click listener replaces the earlier one, so calling this again after each new
        // digit still leaves exactly one listener per view.
        for (int c = 0; c < digitViews.size(); ++ c) {
            final int index = c;
            View digitView = digitViews.get(c);
            digitView.setOnClickListener(v -> {
                hideSelections();
                selectChoice(index);
            });
        }
    }

    public final void hideSelections() {
        for (View selector : selectionViews) {
            selector.setVisibility(View.GONE);
        }
    }

    public String getSelectedId() {
        if (!hasSelection()) {
            // Returns an empty string, not null, when nothing is selected.
            return "";
        }
        return choices.get(selectedIndex).id;
    }

    public boolean hasSelection() {
        return -1 != selectedIndex;
    }

    public void selectChoice(int index) {
        // The bounds come from selectionViews, which grows in step with choices. With 5 overlays,
        // an index of 5 or -1 returns without changing anything.
        if (index < 0 || selectionViews.size() - 1 < index) {
            return;
        }

        View selectView = selectionViews.get(index);
        selectView.setVisibility(View.VISIBLE);
        this.selectedIndex = index;
        // The announced number is the zero-based index, so tapping the first digit is read out as
        // "0 selected".
        feedbackView.announceForAccessibility(selectedIndex + " selected");
        feedbackView.setRating(choices.get(index).id, index);
    }

    public void showChoices(List<SurveyResponse.Choice> list, StyleService strings, LayoutCallback callback) {
        if (feedbackView == null) {
            return;
        }

        choices = list;
        PaletteStyler tools = strings.getPalette();

        final LinearLayout scale = feedbackView.findViewById(R.id.feedbackScale);
        tools.setSurfaceBackground(scale);
        // Waits for layout so that the scale has a measured width before column sizes are
        // computed.
        scale.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // One width is computed from the scale and the number of choices. It is used as
                // both width and height for digit and overlay, so each cell is square.
                int columnWidth = FeedbackUtils.columnWidth(scale, list.size());
                int c = 0;
                for (SurveyResponse.Choice choice : list) {
                    LayoutInflater inflater = LayoutInflater.from(feedbackView.getContext());
                    final View digitItem = inflater.inflate(R.layout.sypi_feedback_digit_item, null, false);
                    final TextView digitView = digitItem.findViewById(R.id.digit);
                    // Generated ids stop the inflated items from sharing the layout's fixed ids
                    // once several of them sit in the same parent.
                    digitView.setId(TextView.generateViewId());
                    digitView.setContentDescription(c + "button");
                    tools.styleOnSurfaceText(digitView);
                    digitView.setText(choice.display);

                    View selectionView = digitItem.findViewById(R.id.selection);
                    tools.setBackgroundColorByKey(selectionView, "onSurface");
                    selectionView.setId(View.generateViewId());
                    selectionView.setAlpha(0.38f);
                    digitView.getLayoutParams().width = columnWidth;
                    digitView.getLayoutParams().height = columnWidth;
                    selectionView.getLayoutParams().width = columnWidth;
                    selectionView.getLayoutParams().height = columnWidth;

                    scale.addView(digitItem);
                    digitViews.add(digitView);
                    selectionViews.add(selectionView);
                    // Runs once per added choice and rebinds every digit added so far. Each
                    // listener captures its own index.
                    attachClickListeners();
                    ++ c;
                }

                // Removed after the first pass, so later layouts do not inflate the choices a
                // second time.
                scale.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (null != callback) {
                    callback.onLayoutComplete();
                }
            }
        });
    }

    public interface LayoutCallback {
        void onLayoutComplete();
    }
}
