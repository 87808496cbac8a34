/*
 * Shows three-step progress, each step with an icon, a label and, for steps two and three, a
 * connecting line that takes that step's color. The layout is inflated into the StepProgressGroup
 * passed in, not into this View, so the widgets live in that group. setColors must come before
 * applyColors, which creates the step holders, and applyColors before setStep, which uses them.
 * Step colors live in static StepState fields shared by every instance, and StepHolder applies
 * each state's color and alpha to its label and line.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.obrito.plugin.utility.SypiLog;
import com.obrito.plugin.widget.StepProgressGroup;

import java.util.List;

public class StepProgressView extends View {

    public StepHolder stepOne;
    public StepHolder stepTwo;
    public StepHolder stepThree;

    public ImageView iconOne;
    public ImageView iconTwo;
    public ImageView iconThree;
    public TextView labelOne;
    public TextView labelTwo;
    public TextView labelThree;
    public View lineOne;
    public View lineTwo;

    public Drawable inactiveDrawable;
    public Drawable activeDrawable;
    public Drawable completeDrawable;

    public int activeColor;
    public int inactiveColor;

    public StepProgressGroup stepGroup;

    public StepProgressView(Context context, StepProgressGroup group) {
        super(context);
        // Set before bindViews, which inflates into this group.
        stepGroup = group;
        bindViews();
    }

    public final void bindViews() {
        // With attachToRoot true the returned view is the group itself, so the lookups below
        // search the whole group.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.sypi_step_progress_view, stepGroup, true);

        labelOne = view.findViewById(R.id.tv_step_one_label);
        labelTwo = view.findViewById(R.id.tv_step_two_label);
        labelThree = view.findViewById(R.id.tv_step_three_label);

        iconOne = view.findViewById(R.id.iv_step_one);
        iconTwo = view.findViewById(R.id.iv_step_two);
        iconThree = view.findViewById(R.id.iv_step_three);

        lineOne = view.findViewById(R.id.progress_line_one);
        lineTwo = view.findViewById(R.id.progress_line_two);

        // Each state's icon is one Drawable object; tinting it later changes every icon that shows
        // it.
        inactiveDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_inactive, null);
        activeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_active, null);
        completeDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.sypi_step_progress_complete, null);
    }

    public void applyColors() {
        StepState initialState = StepState.INACTIVE;
        // Step one has no line; step two owns lineOne and step three lineTwo, so each line takes
        // the color of its step's state.
        stepOne = new StepHolder(initialState, labelOne, iconOne, null);
        stepTwo = new StepHolder(initialState, labelTwo, iconTwo, lineOne);
        stepThree = new StepHolder(initialState, labelThree, iconThree, lineTwo);

        // The same inactive Drawable goes to all three icons, so this tint and alpha apply to each
        // of them.
        inactiveDrawable.setTint(inactiveColor);
        inactiveDrawable.setAlpha(PaletteStyler.toAlphaByte(0.6f));

        activeDrawable.setTint(activeColor);
        completeDrawable.setTint(activeColor);

        stepOne.setIcon(inactiveDrawable);
        stepTwo.setIcon(inactiveDrawable);
        stepThree.setIcon(inactiveDrawable);
    }

    public void setColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;

        // Static, so these colors reach the step holders of every StepProgressView, not only this
        // one.
        StepState.completeStateColor = activeColor;
        StepState.activeStateColor = activeColor;
        StepState.inactiveStateColor = inactiveColor;
    }

    public void setLabels(List<String> stepLabels) {
        if (stepLabels == null || stepLabels.isEmpty()) {
            return;
        }

        // Fewer than three labels throws at the first missing index; labels set before it stay,
        // and the exception is logged instead of rethrown.
        try {
            labelOne.setText(stepLabels.get(0));
            labelTwo.setText(stepLabels.get(1));
            labelThree.setText(stepLabels.get(2));
        } catch (Exception se) {
            SypiLog.logStackTrace(se);
        }
    }

    /**
     * Steps before the index become complete and the indexed one active; later steps keep their
     * state, and any other index is only logged.
     */
    public void setStep(int stepIndex) {
        switch (stepIndex) {
            case 0:
                stepOne.setState(StepState.ACTIVE);
                stepOne.setIcon(activeDrawable);
                break;
            case 1:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.ACTIVE);

                iconOne.setImageDrawable(completeDrawable);
                iconTwo.setImageDrawable(activeDrawable);
                break;
            case 2:
                stepOne.setState(StepState.COMPLETE);
                stepTwo.setState(StepState.COMPLETE);
                stepThree.setState(StepState.ACTIVE);

                iconOne.setImageDrawable(completeDrawable);
                iconTwo.setImageDrawable(completeDrawable);
                iconThree.setImageDrawable(activeDrawable);
                break;
            default:
                SypiLog.i("Sypi", String.format("Step %s not found", stepIndex));
        }
    }

    /**
     * An inner class, so it needs an enclosing StepProgressView; its constructor applies the
     * initial state at once.
     */
    public class StepHolder {

        public ImageView icon;
        public TextView label;
        public View line;
        public StepState state;

        public StepHolder(StepState initialState, TextView label, ImageView icon, View line) {
            this.state = initialState;
            this.label = label;
            this.icon = icon;
            this.line = line;

            applyState();
        }

        public void setIcon(Drawable drawable) {
            icon.setImageDrawable(drawable);
        }

        public void setState(StepState state) {
            this.state = state;
            applyState();
        }

        public final void applyState() {
            // Text color and alpha come from the state, e.g. INACTIVE uses inactiveStateColor at
            // 0.6 alpha.
            label.setTextColor(state.getTextColor());
            label.setAlpha(state.getAlpha());

            if (line != null) {
                line.setBackgroundColor(state.getTextColor());
                line.setAlpha(state.getAlpha());
            }
        }
    }

    public enum StepState {

        INACTIVE {
            @Override
            public int getTextColor() {
                return inactiveStateColor;
            }

            @Override
            public float getAlpha() {
                return 0.6f;
            }
        },
        ACTIVE {
            @Override
            public int getTextColor() {
                return activeStateColor;
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        },
        COMPLETE {
            @Override
            public int getTextColor() {
                return completeStateColor;
            }

            @Override
            public float getAlpha() {
                return 1.0f;
            }
        };

        /**
         * Filled by setColors; until then they hold 0, which as an Android color is fully
         * transparent.
         */
        public static int completeStateColor;
        public static int activeStateColor;
        public static int inactiveStateColor;

        public abstract int getTextColor();

        public abstract float getAlpha();

        /**
         * Returns a new array on each call.
         */
        public static StepState[] allStates() {
            return new StepState[]{INACTIVE, ACTIVE, COMPLETE};
        }

    }
}
