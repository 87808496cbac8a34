/*
 * Wraps a JSON argument object and a dot-joined path, and pushes the object's "value" onto Android
 * views. Most apply methods first write the value as text or hint and the accessibility label as
 * content description. They then pass the view to one styler call, but only when a PaletteStyler
 * has been set through setStyle or the public field. The path is fixed at construction and is the
 * only thing compareTo uses for ordering, while every getter reads the JSON object again on each
 * call.
 */
package com.obrito.plugin;

import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.Collection;
import java.util.Iterator;

/**
 * Base class for key / path based argument references
 */
public class FormRef implements Comparable<FormRef> {
    /**
     * Argument object read by every getter; the varargs constructor leaves it null, and what the
     * getters then return is up to JsonTool.
     */
    public final JsonObject json;
    public final String path;
    public PaletteStyler style;

    /**
     * Joins elements with '.' in iteration order, e.g. ["card","title"] gives "card.title" and a
     * single element is returned unchanged. Null or empty input gives "", and a null element is
     * appended as the text "null".
     */
    public static String joinPath(Collection<String> path) {

        if ((null == path) || path.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator<String> iter = path.iterator();

        // The loop ends only through the return after the last element; the empty check above
        // guarantees the first next() has an element.
        while (true) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append('.');
            } else {
                return builder.toString();
            }
        }
    }

    /**
     * Construct a reference
     *
     * @param ids  ids to define argument path
     * @param args parsed arguments
     */
    public FormRef(Collection<String> ids, JsonObject args) {
        // Rejects null or empty ids, so joinPath's empty-string case never applies here; args
        // itself is not checked and may be null.
        if ((ids == null) || (ids.size() <= 0)) {
            throw new IllegalArgumentException("Arguments must not be null or empty");
        }

        json = args;
        path = joinPath(ids);
    }

    /**
     * Builds a ref that has only a path; json stays null.
     */
    public FormRef(String... names) {
        this.path = joinNames(names);
        this.json = null;
    }

    /**
     * Same dot format as joinPath, but null or empty input throws instead of giving "". For
     * ("a","b","c") the index is incremented before the separator check, so dots go only between
     * names, giving "a.b.c" with no trailing dot.
     */
    public static String joinNames(String... names) {

        if ((names == null) || (names.length <= 0)) {
            throw new IllegalArgumentException("Arguments must not be null or empty");
        }

        StringBuilder builder = new StringBuilder();
        int len = names.length;

        for (int index = 0; index < len; ) {
            builder.append(names[index]);
            ++index;
            if (index < len) {
                builder.append('.');
            }
        }

        return builder.toString();
    }

    public String getKey() {
        return JsonTool.getStringOrEmpty(json, "key");
    }

    /**
     * Get path
     *
     * @return the dot separated path
     */
    public String getPath() {
        return path;
    }

    public void setStyle(PaletteStyler style) {
        this.style = style;
    }

    /**
     * An empty accessibilityLabel falls back to the value, so screen readers hear the visible text
     * when no separate label is given.
     */
    public String getAccessibilityLabel() {
        String accessLabel = JsonTool.getStringOrEmpty(json, "accessibilityLabel");
        return accessLabel.isEmpty() ? getValue() : accessLabel;
    }

    public String getValidationKey() {
        return JsonTool.getStringOrEmpty(json, "validationKey");
    }

    public String getErrorKey() {
        return JsonTool.getStringOrEmpty(json, "errorKey");
    }

    /**
     * Follows the same text-then-style pattern, using the checkbox tint with the "onSurface" and
     * "primary" keys.
     */
    public void applyCompoundOnSurface(CompoundButton compound) {
        setTextAndDescription(compound);

        // Text and description are always set; styling is applied only once a PaletteStyler has been
        // attached.
        if (style == null) {
            return;
        }

        style.styleCheckboxTint(compound, "onSurface", "primary");
    }

    public void applyCompoundStyle(CompoundButton compound) {
        setTextAndDescription(compound);

        if (style == null) {
            return;
        }

        style.tintCompoundButton(compound);

    }

    public void applyButtonAlternate(AppCompatButton button) {
        setTextAndDescription(button);

        if (style == null) {
            return;
        }

        style.stylePrimaryButton(button);

    }

    public void applyButtonPrimary(AppCompatButton button) {
        setTextAndDescription(button);

        if (style == null) {
            return;
        }

        style.styleLinkButton(button);

    }

    public void applyButtonSecondary(AppCompatButton button) {
        setTextAndDescription(button);

        if (style == null) {
            return;
        }

        style.styleTertiaryButton(button);

    }

    public void applyButtonTertiary(AppCompatButton button) {
        setTextAndDescription(button);

        if (style == null) {
            return;
        }

        style.styleSecondaryButton(button);

    }

    public void applyChip(ToggleChip chip) {
        setTextAndDescription(chip);

        if (style == null) {
            return;
        }

        style.applyToggleColors(chip);
    }

    /**
     * The value is used both as the title and as a spoken accessibility announcement instead of a
     * content description; styling follows only when style is set.
     */
    public void applyToolbar(Toolbar toolbar) {

        toolbar.setTitle(getValue());
        ToolbarControl.setupTitle(toolbar);
        toolbar.announceForAccessibility(getValue());

        if (style == null) {
            return;
        }

        style.styleToolbar(toolbar);

    }

    /**
     * Edit fields get the value as hint, not text, so anything the user has typed is left in
     * place.
     */
    public void applyEditStyle(SyfEditText editText) {
        setHintAndDescription(editText);

        if (style == null) {
            return;
        }

        style.styleEditTextOnBackground(editText);
    }

    public void applyEditStyleSecondary(SyfEditText editText) {
        setHintAndDescription(editText);

        if (style == null) {
            return;
        }

        style.styleEditTextSurface(editText);
    }

    public void applyBaseStyle(TextView view) {
        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        style.styleOnBackgroundText(view);
    }

    public void applyText(TextView view) {
        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        style.styleOnSurfaceText(view);
    }

    /***
     * Set text on a view by ref and apply the primary color as text color
     * @param view
     */
    public void applyTextColor(TextView view) {

        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        // Sets primaryColor as a plain text color rather than calling a styler method, so only the
        // color changes.
        view.setTextColor(style.primaryColor());
    }


    public void applyPrimaryStyle(TextView view) {
        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        style.styleOnPrimaryText(view);
    }

    public void applyQuaternaryStyle(TextView view) {
        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        style.setTextColorByKey(view, "onQuaternary");
    }


    /** Sets the ref's text and styles it as a link. */
    public void applyLinkText(TextView view) {
        setTextAndDescription(view);

        if (style == null) {
            return;
        }

        style.styleLinkText(view);
    }

    /** Sets the ref's text as the label of a label/value row. */
    public void applyLabel(TextView view) {
        // Hands this ref and the current style, which may be null, to TextLabeler; nothing is set
        // on the view here, so the result is whatever styleLabel does.
        new TextLabeler(this, style).styleLabel(view);
    }

    /**
     * Sets text and description for the ref on a given TextView
     *
     * @param v TextView to set
     */
    public void setTextAndDescription(TextView v) {
        v.setText(getValue());
        v.setContentDescription(getAccessibilityLabel());
    }

    public void setHintAndDescription(SyfEditText v) {
        v.setHint(getValue());
        v.setContentDescription(getAccessibilityLabel());
    }

    /**
     * Lexicographic order of paths by String.compareTo, e.g. "a.b" sorts before "a.c" and before
     * "a.b.c". Both constructors always produce a non-null path, but a null other throws
     * NullPointerException.
     */
    public int compareKey(FormRef other) {
        return path.compareTo(other.path);
    }

    @Override
    public int compareTo(FormRef other) {
        return compareKey(other);
    }

    /**
     * Retrieves "value" from argument object
     *
     * @return value
     */
    public String getValue() {
        return JsonTool.getStringOrEmpty(json, "value");
    }

    /** The token in the value that callers replace with their own text. */
    public String getPlaceholder() {
        return JsonTool.getStringOrEmpty(json, "placeholder");
    }
}
