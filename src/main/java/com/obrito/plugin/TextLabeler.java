package com.obrito.plugin;

import android.widget.TextView;

/**
 * Styles the label half of a label/value row: the ref's text and accessibility label, in the
 * on-surface colour dimmed to the medium alpha so the value beside it stands out.
 */
public class TextLabeler {
    public final FormRef ref;
    public final PaletteStyler styler;

    public TextLabeler(FormRef ref, PaletteStyler styler) {
        this.ref = ref;
        this.styler = styler;
    }

    public void styleLabel(TextView label) {
        ref.setTextAndDescription(label);
        if (styler != null) {
            int color = styler.onSurfaceColor();
            label.setTextColor((color & 0x00FFFFFF) | (PaletteStyler.alphaMedium << 24));
        }
    }
}
