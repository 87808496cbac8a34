package com.obrito.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obrito.plugin.StepProgressView;
import com.obrito.plugin.StyleService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the three-step progress indicator shown at the top of the registration, user id lookup
 * and password reset screens. The indicator's views are inflated into this group by its
 * {@link StepProgressView}; binding sets the step labels, the theme colours and the current step.
 */
public class StepProgressGroup extends FrameLayout {

    public final StepProgressView progressView;

    public StepProgressGroup(Context context) {
        this(context, null);
    }

    public StepProgressGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepProgressGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressView = new StepProgressView(context, this);
    }

    /**
     * Shows the given step labels with the step at {@code currentStep} (0-based) active and the
     * earlier ones complete. Colours come from the theme: primary for the active and complete
     * steps, on-background for the inactive ones.
     *
     * @param style the theme
     * @param steps the step labels, in order
     * @param currentStep index of the current step
     */
    public void bindSteps(StyleService style, List steps, int currentStep) {
        progressView.setColors(style.getPalette().primaryColor(), style.getPalette().onBackgroundColor());
        progressView.applyColors();
        progressView.setLabels(toLabels(steps));
        progressView.setStep(currentStep);
    }

    public void bind(StyleService style, List steps, int currentStep) {
        bindSteps(style, steps, currentStep);
    }

    public void setSteps(StyleService style, List steps, int currentStep) {
        bindSteps(style, steps, currentStep);
    }

    /**
     * The labels as text; a null list gives an empty one, which leaves the layout's labels.
     */
    public static List<String> toLabels(List steps) {
        List<String> labels = new ArrayList<>();
        if (steps == null) {
            return labels;
        }
        for (Object step : steps) {
            labels.add(step == null ? "" : String.valueOf(step));
        }
        return labels;
    }
}
