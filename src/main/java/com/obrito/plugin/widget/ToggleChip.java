package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A choice shown as a rounded chip instead of a radio circle: filled with the selected colours
 * when checked, outlined otherwise. Used in a RadioGroup, so one chip of the group is checked.
 */
public class ToggleChip extends AppCompatRadioButton {

    public ToggleChip(Context context) {
        super(context);
        init();
    }

    public ToggleChip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleChip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setButtonDrawable(null);
        setGravity(Gravity.CENTER);
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
    }

    /**
     * Checked: selectedColor fill with onSelectedColor text. Unchecked: backgroundColor fill,
     * onBackgroundColor text and outline.
     */
    public void setColors(int selectedColor, int onSelectedColor, int backgroundColor, int onBackgroundColor) {
        float radius = 16 * getResources().getDisplayMetrics().density;
        int stroke = Math.max(1, Math.round(getResources().getDisplayMetrics().density));

        GradientDrawable checked = new GradientDrawable();
        checked.setCornerRadius(radius);
        checked.setColor(selectedColor);
        checked.setStroke(stroke, selectedColor);

        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setCornerRadius(radius);
        unchecked.setColor(backgroundColor);
        unchecked.setStroke(stroke, onBackgroundColor);

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, checked);
        background.addState(new int[]{}, unchecked);
        setBackground(background);

        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                new int[]{onSelectedColor, onBackgroundColor}));
    }
}
