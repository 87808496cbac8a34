/*
 * Styles the views of the alert settings screen with the config palette. Each method hands one
 * view to a PaletteStyler call, so colours stay consistent with the other screens. styleBodyText
 * and styleButton add their own treatment on top: an opacity for body text, and a two-state button
 * tint built from the primary colour.
 */
package com.obrito.plugin;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.obrito.plugin.widget.edittext.SyfEditText;

/**
 * Applies the config palette to the views of the server-built alert settings screen.
 */
public class Stylist {

    /**
     * Every method reads from this palette, so it must be non-null; StyleService.getStylist passes
     * in whatever palette is loaded at that moment.
     */
    public final PaletteStyler palette;

    public Stylist(PaletteStyler palette) {
        this.palette = palette;
    }

    public int getPrimaryColor() {
        return palette.primaryColor();
    }

    public void styleBackground(View view) {
        palette.setPageBackground(view);
    }

    public void styleLabel(TextView view) {
        palette.styleOnBackgroundText(view);
    }

    /**
     * Body text is the background text colour at 60% opacity.
     */
    public void styleBodyText(TextView view) {
        palette.styleOnBackgroundText(view);
        // setAlpha fades the whole view, including any background or compound drawables, not just
        // the text colour.
        view.setAlpha(0.6f);
    }

    public void styleCheckBox(AppCompatCheckBox checkBox) {
        palette.styleDefaultCheckbox(checkBox);
    }

    /**
     * Each button in the array is tinted in turn; a null array throws, and an empty array does
     * nothing.
     */
    public void tintCompoundButtons(CompoundButton[] buttons) {
        for (CompoundButton button : buttons) {
            palette.tintCompoundButton(button);
        }
    }

    public void styleEditText(SyfEditText editText) {
        palette.styleEditTextOnBackground(editText);
    }

    /**
     * Primary fill with onPrimary text; a disabled button is drawn at low alpha.
     */
    public void styleButton(AppCompatButton button) {
        int primary = palette.primaryColor();
        // Keeps the RGB of the primary colour and replaces its alpha byte with alphaLow; for
        // example, primary 0xFF102030 becomes (alphaLow << 24) | 0x102030.
        int disabled = (primary & 0x00FFFFFF) | (PaletteStyler.alphaLow << 24);
        button.setSupportBackgroundTintList(PaletteStyler.createTwoStateList(primary, disabled));
        // The text colour is the same in every state; only the fill changes when the button is
        // disabled.
        button.setTextColor(ColorStateList.valueOf(palette.onPrimaryColor()));
    }

    public void styleProgressBar(ProgressBar progressBar) {
        palette.tintIndeterminatePrimary(progressBar);
    }
}
