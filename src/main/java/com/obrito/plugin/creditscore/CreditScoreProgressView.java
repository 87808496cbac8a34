/*
 * Turns a credit report into a ProgressModel and draws it as a large score number above a
 * horizontal bar. The bar is filled to the score's place on the scale, and the scale's lower and
 * upper ends sit under its left and right edges. The model is built from the report once. bind
 * then styles the texts and the bar tint from the palette and fills them in, or shows a dash and
 * an empty bar when there is no score. The constructor fixes the bar's range at 0..1000, which is
 * the unit getProgress returns.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrito.plugin.PaletteStyler;
import com.obrito.plugin.R;

/**
 * The score and where it sits between the scale's ends: the number, a bar filled to the score and
 * the two ends of the scale below it.
 */
public class CreditScoreProgressView extends LinearLayout {

    /**
     * A report's score on its scale; without a report or score there is nothing to show.
     */
    public static class ProgressModel {
        public final boolean hasScore;
        public final int score;
        public final int min;
        public final int max;
        public final String date;

        public ProgressModel(CreditScoreData report) {
            // A null report and a report without a score both leave hasScore false, so bind shows
            // the empty state.
            hasScore = report != null && report.hasScore();
            score = report != null ? report.getScore() : 0;
            min = report != null ? report.minScore : 0;
            max = report != null ? report.maxScore : 0;
            date = report != null ? report.date : "";
        }

        /**
         * Share of the scale up to the score, 0..1000 (the bar's max).
         */
        public int getProgress() {
            // A scale whose max is not above its min would divide by zero or give a negative
            // share, so it draws an empty bar.
            if (!hasScore || max <= min) {
                return 0;
            }
            // Clamping keeps the bar within 0..1000. With min 300 and max 850, a score of 575
            // gives (275 * 1000) / 550 = 500, and a score of 900 is clamped to 850 and gives 1000.
            // The long multiplication keeps a wide scale from overflowing int.
            int clamped = Math.max(min, Math.min(max, score));
            return (int) ((clamped - min) * 1000L / (max - min));
        }
    }

    public final TextView tvScore;
    public final ProgressBar progressBar;
    public final TextView tvMin;
    public final TextView tvMax;

    public CreditScoreProgressView(Context context) {
        this(context, null);
    }

    public CreditScoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        tvScore = new TextView(context);
        tvScore.setId(R.id.tvCreditScoreValue);
        tvScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
        tvScore.setGravity(Gravity.CENTER);
        addView(tvScore);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setId(R.id.creditScoreBar);
        progressBar.setMax(1000);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout ends = new LinearLayout(context);
        ends.setOrientation(HORIZONTAL);
        tvMin = new TextView(context);
        tvMax = new TextView(context);
        tvMax.setGravity(Gravity.END);
        ends.addView(tvMin, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        ends.addView(tvMax, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(ends, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void bind(ProgressModel model, PaletteStyler palette) {
        palette.styleOnSurfaceText(tvScore);
        palette.styleOnSurfaceText(tvMin);
        palette.styleOnSurfaceText(tvMax);
        progressBar.setProgressTintList(ColorStateList.valueOf(palette.primaryColor()));
        if (!model.hasScore) {
            tvScore.setText("--");
            progressBar.setProgress(0);
            tvMin.setText("");
            tvMax.setText("");
            return;
        }
        tvScore.setText(String.valueOf(model.score));
        tvScore.setContentDescription(model.score + " of " + model.max);
        progressBar.setProgress(model.getProgress());
        tvMin.setText(String.valueOf(model.min));
        tvMax.setText(String.valueOf(model.max));
    }
}
