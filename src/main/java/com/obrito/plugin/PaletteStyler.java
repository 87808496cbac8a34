/*
 * Turns a JSON theme into colors and applies them to Android views. The constructor takes the
 * light and dark palettes, the text colors and the feedback colors from the JSON, and every lookup
 * picks the dark or light set from config.isDarkMode() at the moment of the call. Most styling
 * methods go through resolvePaletteColor or resolveTextColor, which share per-mode caches, while
 * resolveColor and parseColorFromJson read the JSON each time. Until loadAccentKeys sets the keys,
 * accentColor and accentTextColor give the primary colors, and resetAccentKeys returns them to
 * that fallback.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.widget.ToggleChip;
import com.obrito.plugin.widget.edittext.SyfEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaletteStyler {
    /**
     * Two-entry state lists for ColorStateList: a color array built with these holds the enabled
     * color first and the disabled color second.
     */
    public static final int[][] enabledStates = new int[][] {
            new int[]{ android.R.attr.state_enabled },      // enabled
            new int[]{ -android.R.attr.state_enabled }      // disabled
    };

    public static final int[][] checkedStates = new int[][] {
            new int[]{ android.R.attr.state_checked },      // on
            new int[]{ -android.R.attr.state_checked }      // off
    };

    /**
     * ColorStateList picks the first matching entry, so a disabled box takes the first color
     * whether it is checked or not; the checked and unchecked colors apply only while the box is
     * enabled.
     */
    public final static int[][] checkStates = new int [][] {
            new int[] { -android.R.attr.state_enabled },    // disabled
            new int[] { android.R.attr.state_checked },     // checked
            new int[] { -android.R.attr.state_checked },    // unchecked
    };

    /**
     * Alpha bytes from toAlphaByte: 0.6 gives floor(153.6) = 153 and 0.38 gives floor(97.28) = 97.
     */
    public final static int alphaMedium = toAlphaByte(0.6f);
    public final static int alphaLow = toAlphaByte(0.38f);

    public final static int errorColorValue = Color.parseColor("#BA261A");
    public final static int linkColorValue = Color.parseColor("#007AFF");

    /**
     * Button corner radius in dp, converted through WebViewUtils.dpToPixels in createRippleButton;
     * the constructor may replace it from viewProperties.
     */
    public float cornerRadius = 4.0f;
    public String accentKey;
    public String accentTextKey;

    /**
     * Resolved colors per mode, keyed by color name only; this class only adds entries, so each
     * name keeps its first result for the life of this object.
     */
    public Map lightCache = new HashMap();
    public Map darkCache = new HashMap();

    public final JsonObject json;
    public final StyleService config;
    public JsonObject paletteLight;
    public JsonObject paletteDark;
    public JsonObject textLight;
    public JsonObject textDark;
    public JsonObject feedback;
    public JsonObject feedbackDark;
    public JsonObject viewProperties;

    public PaletteStyler(JsonObject json, StyleService config) throws Exception {
        this.json = json;
        this.config = config;

        // All six sections are required and viewProperties is not checked; each present section
        // must be a JSON object, or the getAsJsonObject cast throws.
        if (!this.json.has("paletteLight") || !this.json.has("paletteDark") || !this.json.has("textLight") || !this.json.has("textDark") || !this.json.has("feedback") || !this.json.has("feedbackDark")) {
            throw new Exception("Invalid json");
        }

        this.paletteLight = json.getAsJsonObject("paletteLight");
        this.paletteDark = json.getAsJsonObject("paletteDark");
        this.textLight = json.getAsJsonObject("textLight");
        this.textDark = json.getAsJsonObject("textDark");
        this.feedback = json.getAsJsonObject("feedback");
        this.feedbackDark = json.getAsJsonObject("feedbackDark");
        this.viewProperties = json.getAsJsonObject("viewProperties");

        // A missing viewProperties object, a missing key or an unparsable number all land in the
        // catch and leave the 4dp default.
        try {
            this.cornerRadius = Float.parseFloat(this.viewProperties.get("buttonCornerRadius").getAsString());
        } catch (Exception ignored){}
    }

    public static int toAlphaByte(float ratio) {
        // Scales by 256 and floors, with 1.0 and above clamped to 255 and 0.0 and below clamped to
        // 0; for example 0.5 gives 128.
        return  ratio >= 1.0 ? 255 : ratio <= 0.0 ? 0 : (int) Math.floor(ratio * 256.0);
    }

    public void setPrimaryBackground(View v) {
        setBackgroundColorByKey(v, "primary");
    }

    // Looks up the palette first, then the text colors, without caching
    public Integer resolveColor(String key, Integer fallback) {
        Integer retval = fallback;

        try {

            boolean isDarkMode = config.isDarkMode();
            JsonObject palette = isDarkMode ? paletteDark : paletteLight;
            JsonObject text = isDarkMode ? textDark : textLight;
            // A palette entry that is present but does not parse throws into the catch, so the
            // fallback is returned and the text colors are not tried.
            String colorString = JsonTool.getStringOrEmpty(palette, key).trim();

            if (!TextUtils.isEmpty(colorString)) {
                retval = Color.parseColor(colorString);

            } else {
                // Only an absent or blank palette entry falls through to the text colors of the
                // same mode.
                colorString = JsonTool.getStringOrEmpty(text, key).trim();

                if (!TextUtils.isEmpty(colorString)) {
                    retval = Color.parseColor(colorString);
                }
            }

        } catch (Exception e) {

        }

        return retval;
    }

    // Resolved colors are cached separately for dark and light mode
    public final Integer lookupCachedColor(boolean lookupInText, String key, Integer fallback) {
        Integer retval = fallback;

        // A null key skips both caches and returns the fallback; accentColor relies on this to
        // give primary before loadAccentKeys has set a key.
        if (key != null) {
            boolean isDarkMode = config.isDarkMode();

            if (isDarkMode) {

                if (darkCache.containsKey(key)) {
                    retval = (Integer) darkCache.get(key);

                } else {
                    // The fallback is cached along with the result, so a name first read with
                    // fallback X returns X later even if a later call passes another fallback.
                    // Palette and text lookups share this cache, so resolvePaletteColor and
                    // resolveTextColor for the same name return whichever was resolved first in
                    // this mode.
                    retval = parseColorFromJson(lookupInText? textDark:paletteDark, key, fallback);
                    darkCache.put(key, retval);
                }

            } else {

                if (lightCache.containsKey(key)) {
                    retval = (Integer) lightCache.get(key);

                } else {
                    retval = parseColorFromJson(lookupInText? textLight:paletteLight, key, fallback);
                    lightCache.put(key, retval);
                }
            }
        }

        return retval;
    }

    public Integer resolvePaletteColor(String key, Integer fallback) {
        return lookupCachedColor(false, key, fallback);
    }

    public Integer resolveTextColor(String key, Integer fallback) {
        return lookupCachedColor(true, key, fallback);
    }

    public int primaryColor() {
        return  resolvePaletteColor("primary", Color.BLACK);
    }

    public int onPrimaryColor() {
        return  resolveTextColor("onPrimary", Color.BLACK);
    }

    public int secondaryColor() {
        return  resolvePaletteColor("secondary", Color.DKGRAY);
    }

    public int onSecondaryColor() {
        return  resolveTextColor("onSecondary", Color.BLACK);
    }

    public int quaternaryColor() {
        return  resolvePaletteColor("quaternary", Color.GRAY);
    }

    public int onQuaternaryColor() {
        return  resolveTextColor("onQuaternary", Color.BLACK);
    }

    /**
     * Feedback colors come from the feedback section in both modes and are read without caching.
     */
    public int successColor() {
        return  parseColorFromJson(feedback, "success", Color.GREEN);
    }

    public int errorColor() {
        return  parseColorFromJson(feedback, "error", Color.RED);
    }

    public int surfaceColor() {
        return  resolvePaletteColor("surface", Color.WHITE);
    }

    public int onSurfaceColor() {
        return  resolveTextColor("onSurface", Color.BLACK);
    }

    public int backgroundColor() {
        return  resolvePaletteColor("background", Color.GRAY);
    }

    public int onBackgroundColor() {
        return  resolveTextColor("onBackground", Color.BLACK);
    }

    public int linkColor() {
        return  resolveTextColor("link", linkColorValue);
    }

    public int dividerColor() {
        return  resolvePaletteColor("divider", Color.LTGRAY);
    }

    /**
     * Chooses the accent pair from the constants.productTypeSegments lists. Without that section
     * the accent is primary. A key in the primary list selects primaryAlt, and this check runs
     * first, so a key in both lists also gets primaryAlt. A key only in the secondary list selects
     * secondaryAlt. A key in neither list leaves the previous keys unchanged, which are null after
     * resetAccentKeys.
     */
    public void loadAccentKeys(String verticalKey) {
        ConfigReader configReader = config.getConfigReader();

        if (configReader.findElement(new String[]{"constants", "productTypeSegments"}) == null) {
            accentKey = "primary";
            accentTextKey = "onPrimary";

        } else {
            List<String> primaryList = configReader.getStringList("constants", "productTypeSegments", "primary");
            List<String> secondaryList = configReader.getStringList("constants", "productTypeSegments", "secondary");

            if (primaryList.contains(verticalKey)) {
                accentKey = "primaryAlt";
                accentTextKey = "onPrimaryAlt";

            } else if (secondaryList.contains(verticalKey)) {
                accentKey = "secondaryAlt";
                accentTextKey = "onSecondaryAlt";
            }
        }
    }

    public int accentColor() {
        // With a null accentKey this returns primaryColor(); primaryColor() is evaluated on every
        // call, even when the accent name resolves.
        return  resolvePaletteColor(accentKey, primaryColor());
    }

    public int accentTextColor() {
        return  resolveTextColor(accentTextKey, onPrimaryColor());
    }

    public void resetAccentKeys() {
        accentKey = null;
        accentTextKey = null;
    }

    /**
     * Reads one color from the given section without caching; an absent, blank or unparsable value
     * returns defaultValue.
     */
    public Integer parseColorFromJson(JsonObject container, String key, Integer defaultValue) {
        Integer retval = defaultValue;

        try {
            String colorString = JsonTool.getStringOrEmpty(container, key).trim();

            if (!TextUtils.isEmpty(colorString)) {
                retval = Color.parseColor(colorString);
            }

        } catch (Exception ignored){}

        return retval;
    }

    public void setTextColorByKey(TextView view, String key) {
        view.setTextColor(resolveTextColor(key, Color.BLACK));
    }

    public void setBackgroundTint(View view, String key) {
        // One tint for every state, light gray when the key does not resolve.
        view.setBackgroundTintList(ColorStateList.valueOf(resolvePaletteColor(key, Color.LTGRAY)));
    }

    public void setAccentBackground(View view) {
        view.setBackgroundColor(accentColor());
    }

    public void styleOnPrimaryText(TextView view) {
        setTextColorByKey(view, "onPrimary");
    }

    public void styleOnSurfaceText(TextView view) {
        setTextColorByKey(view, "onSurface");
    }

    public void styleOnBackgroundText(TextView view) {
        setTextColorByKey(view, "onBackground");
    }

    public void styleOnQuaternaryText(TextView view) {
        setTextColorByKey(view, "onQuaternary");
    }

    public void applyAccentText(TextView view) {
        view.setTextColor(accentTextColor());
    }

    public void setBackgroundColorByKey(View view, String key) {
        view.setBackgroundColor(resolvePaletteColor(key, Color.WHITE));
    }

    /**
     * Falls back to white here, while backgroundColor() falls back to gray.
     */
    public void setPageBackground(View view) {
        view.setBackgroundColor(resolvePaletteColor("background", Color.WHITE));
    }

    public void setPrimaryColorBackground(View view) {
        view.setBackgroundColor(resolvePaletteColor("primary", Color.WHITE));
    }

    public void setSurfaceBackground(View view) {
        int surface = resolvePaletteColor("surface", Color.WHITE);

        // CardView draws its own rounded background, so its card color is set instead of the view
        // background.
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(surface);
            return;
        }

        view.setBackgroundColor(surface);
    }

    public void styleEditTextSurface(SyfEditText editText) {
        styleEditText(editText, "onSurface", "surface");
    }

    public void styleEditTextOnBackground(SyfEditText editText) {
        styleEditText(editText, "onBackground", "background");
    }

    /**
     * The alpha reaches both the text color and the box stroke, but not the helper text.
     */
    public void styleEditTextWithColor(SyfEditText editText, Integer alpha) {
        styleEditText(editText, "onSurface", "surface", alpha);
    }

    public void styleEditText(SyfEditText editText, String style, String backgroundStyle) {
        styleEditText(editText, style, backgroundStyle, null);
    }

    public void styleEditText(SyfEditText editText, String style, String backgroundStyle, Integer alpha) {
        // With a null fallback, a key that does not resolve leaves the text, hint and helper
        // colors as they were.
        Integer colorRegular = resolveTextColor(style, null);
        // Helper text uses the text color at alpha 128, about half, computed before the alpha
        // override below, so it keeps 128 even when alpha is given.
        Integer colorLow = colorRegular == null ? null : ColorUtils.setAlphaComponent(colorRegular, 128);
        // The stroke starts as onSurface whatever style is passed, so the box outline does not
        // follow the background key.
        Integer noFocusStrokeColor = onSurfaceColor();

        if (alpha != null) {
            // For example, alpha 97 turns an opaque color into one with alpha byte 97 and the same
            // RGB.
            colorRegular = colorRegular == null ? null : ColorUtils.setAlphaComponent(colorRegular, alpha);
            noFocusStrokeColor = ColorUtils.setAlphaComponent(noFocusStrokeColor, alpha);
        }

        resolvePaletteColor(backgroundStyle, null);
        Integer colorErrorVal = resolvePaletteColor("error", errorColorValue);

        if (colorRegular != null) {
            editText.setTextColor(colorRegular);
            // The enabled and disabled entries are equal, so the hint keeps its color when the
            // field is disabled.
            editText.setDefaultHintTextColor(new ColorStateList(enabledStates, new int[] { colorRegular, colorRegular }));
        }

        if (colorLow != null) {
            editText.setHelperTextColor(new ColorStateList(enabledStates, new int[] { colorLow, colorLow }));
        }

        if (colorErrorVal != null) {
            editText.setErrorTextColor(new ColorStateList(enabledStates, new int[] { colorErrorVal, colorErrorVal }));
        }

        // The box stroke, the inner field's underline and the cursor share one color
        ColorStateList strokeColor = new ColorStateList(enabledStates, new int[]{noFocusStrokeColor, noFocusStrokeColor});
        editText.setBoxStrokeColorStateList(strokeColor);

        // getEditText can return null before an inner field exists, in which case only the box
        // stroke is colored.
        EditText inputEditText = editText.getEditText();

        if (inputEditText != null) {
            ViewCompat.setBackgroundTintList(inputEditText, strokeColor);
            Drawable drawable = inputEditText.getTextCursorDrawable();

            if (drawable != null) {
                DrawableCompat.setTintList(drawable, strokeColor);
            }
        }
    }

    public void tintEditText(EditText editText, String key) {
        // Enabled text gets the full color and disabled text the same color at alpha 153; the same
        // list tints the underline background and the cursor.
        int color = resolveTextColor(key, null);
        int[] colors = { color, ColorUtils.setAlphaComponent(color, alphaMedium) };
        ColorStateList tintList = new ColorStateList(enabledStates, colors);
        editText.setTextColor(tintList);
        ViewCompat.setBackgroundTintList(editText, tintList);
        Drawable cursorDrawable = editText.getTextCursorDrawable();

        if (cursorDrawable != null) {
            DrawableCompat.setTintList(cursorDrawable, tintList);
        }
    }

    public void styleLinkText(TextView view) {
        view.setTextColor(linkColor());
    }

    public static ColorStateList createTwoStateList(int enabledColor, int disabledColor) {
        return new ColorStateList(enabledStates, new int[] { enabledColor, disabledColor });
    }

    public Drawable createRadioDrawable(Context context, String activeColorKey, String checkColorKey, boolean insetBackground) {

        // Both keys must name colors present in the current mode, since each result is unboxed
        // into an int.
        int endorsedActiveColor = resolvePaletteColor(activeColorKey, null);
        int endorsedCheckColor = resolveTextColor(checkColorKey, null);

        // The active drawable must be a LayerDrawable whose circle layer is a GradientDrawable and
        // whose tick layer is a VectorDrawable, or the casts throw.
        LayerDrawable drawableRadioActive = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.sypi_ic_radio_active);
        GradientDrawable drawableCircle = (GradientDrawable)drawableRadioActive.findDrawableByLayerId(R.id.circle);
        VectorDrawable drawableTick = (VectorDrawable)drawableRadioActive.findDrawableByLayerId(R.id.tick);

        drawableCircle.setTint(endorsedActiveColor);
        drawableTick.setTint(endorsedCheckColor);

        Drawable drawableRadioInactive = ContextCompat.getDrawable(context, R.drawable.sypi_ic_radio_inactive);

        if (drawableRadioInactive != null) {
            // The unchecked ring takes the same active color as the checked circle.
            drawableRadioInactive.setTint(endorsedActiveColor);
        }

        StateListDrawable stateListDrawableRadioSelector = new StateListDrawable();
        stateListDrawableRadioSelector.addState(new int[] { android.R.attr.state_checked }, drawableRadioActive);
        stateListDrawableRadioSelector.addState(new int[] { -android.R.attr.state_checked }, drawableRadioInactive);

        // Adds 8dp of inset on every side around the selector.
        if (insetBackground) {
            int radioPadding = (int) (WebViewUtils.dpToPixels(8));
            return new InsetDrawable(stateListDrawableRadioSelector, radioPadding);
        }

        return stateListDrawableRadioSelector;
    }

    public void styleRadioButton(CompoundButton button, String radioTextColorKey, String activeColorKey, String checkColorKey) {
        Context context = button.getContext();
        Integer buttonTextColor = resolveTextColor(radioTextColorKey, Color.BLACK);
        Drawable drawableRadio = createRadioDrawable(context, activeColorKey, checkColorKey, true);

        button.setTextColor(buttonTextColor);
        button.setButtonDrawable(drawableRadio);
    }

    public void styleCheckbox(CompoundButton view) {
        // Uses the round radio drawables, with a primary fill and an onPrimary tick.
        styleRadioButton(view, "onBackground", "primary", "onPrimary");
    }

    public void styleDefaultCheckbox(CompoundButton view) {
        styleCheckboxDrawables(view, "onBackground", "primary", "background");
    }

    /**
     * Builds a square selector. The checked state shows the rectangle tinted with activeColorKey
     * and a tick tinted with checkColorKey. The unchecked state shows the inactive drawable in the
     * same stroke color, and the selector is inset by 8dp.
     */
    public void styleCheckboxDrawables(CompoundButton view, String textKey, String activeColorKey, String checkColorKey) {

        int accentTextColor = resolveTextColor(textKey, Color.BLACK);
        int strokeColor = resolvePaletteColor(activeColorKey, null);
        // checkColorKey is read as a text color, so the background key from styleDefaultCheckbox
        // resolves only if the text section defines it or the shared cache already holds it from a
        // palette lookup in this mode.
        int checkColor = resolveTextColor(checkColorKey, null);

        // Loaded through Resources rather than ContextCompat, but it needs the same structure for
        // the casts below: a GradientDrawable rectangle and a VectorDrawable tick.
        LayerDrawable drawableCheckboxActive = (LayerDrawable) view.getContext().getResources().getDrawable(R.drawable.sypi_ic_checkbox_active);
        GradientDrawable drawableRectangle = (GradientDrawable)drawableCheckboxActive.findDrawableByLayerId(R.id.rectangle);
        VectorDrawable drawableTick = (VectorDrawable)drawableCheckboxActive.findDrawableByLayerId(R.id.tick);

        view.setTextColor(accentTextColor);
        drawableRectangle.setTint(strokeColor);
        drawableTick.setTint(checkColor);

        StateListDrawable stateListDrawableCheckboxSelector = new StateListDrawable();
        Drawable inactive = ContextCompat.getDrawable(view.getContext(), R.drawable.sypi_ic_checkbox_inactive);

        if (inactive != null) {
            inactive.setTint(strokeColor);
        }

        stateListDrawableCheckboxSelector.addState(new int[] { android.R.attr.state_checked }, drawableCheckboxActive);
        stateListDrawableCheckboxSelector.addState(new int[] { -android.R.attr.state_checked }, inactive);

        int checkboxPadding = (int) (WebViewUtils.dpToPixels(8));
        view.setButtonDrawable(new InsetDrawable(stateListDrawableCheckboxSelector, checkboxPadding));
    }


    public void styleCheckboxTint(CompoundButton view, String textColorKey, String accentColorKey) {

        Integer accentTextColor = resolveTextColor(textColorKey, Color.BLACK);
        // The accent key is looked up here as a text color and two lines below as a palette color;
        // both use one cache entry per mode, so the second lookup returns what this one cached,
        // fallback included.
        Integer accentColorVal = resolveTextColor(accentColorKey, primaryColor());

        // Order follows checkStates: disabled gets the text color at alpha 97, then come checked
        // and unchecked.
        int[] colorsTint = new int[] {
                ColorUtils.setAlphaComponent(accentTextColor, alphaLow),
                resolvePaletteColor(accentColorKey, Color.BLUE),
                accentColorVal
        };

        ColorStateList checkboxList = new ColorStateList(checkStates, colorsTint);
        view.setButtonTintList(checkboxList);
        view.setTextColor(accentTextColor);
    }


    public void tintImage(ImageView imageView, String colorKey) {
        // resolveColor reads the palette and then the text colors without caching; the disabled
        // state uses quaternary.
        Integer colorVal = resolveColor(colorKey, Color.BLACK);
        Integer colorLow = resolvePaletteColor("quaternary", Color.LTGRAY);
        ColorStateList tintList = new ColorStateList(enabledStates, new int[] { colorVal, colorLow });
        ImageViewCompat.setImageTintList(imageView, tintList);
    }


    public void tintCompoundButton(CompoundButton compoundButton) {
        styleCheckboxTint(compoundButton, "onBackground", "primary");
    }

    public void tintIndeterminateOnSurface(ProgressBar progressBar) {
        // Mutating first keeps the tint from reaching other views that share this drawable's
        // state; the same holds in the two methods below.
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.mutate();
        drawable.setTint(onSurfaceColor());
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void tintIndeterminatePrimary(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.mutate();
        drawable.setTint(primaryColor());
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void tintIndeterminateOnSecondary(ProgressBar progressBar) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.mutate();
        drawable.setTint(onSecondaryColor());
        progressBar.setIndeterminateDrawable(drawable);
    }

    public void tintProgressOnSurface(ProgressBar progressBar) {
        applyProgressTint(progressBar, onSurfaceColor(), onSurfaceColor());
    }

    public void tintProgressPrimary(ProgressBar progressBar) {
        applyProgressTint(progressBar, primaryColor(), quaternaryColor());
    }

    public void tintProgressQuaternary(ProgressBar progressBar) {
        applyProgressTint(progressBar, quaternaryColor(), quaternaryColor());
    }

    public void tintProgressPrimaryAlpha(ProgressBar progressBar) {
        applyProgressAlphaTint(progressBar, primaryColor(), quaternaryColor());
    }

    public void applyProgressTint(ProgressBar progressBar, int progressColor, int otherColor) {
        // Track and progress each use one color for both the enabled and disabled states.
        progressBar.setProgressBackgroundTintList(new ColorStateList(enabledStates, new int[] { otherColor, otherColor }));
        progressBar.setProgressTintList(new ColorStateList(enabledStates, new int[] { progressColor, progressColor }));
    }

    public void applyProgressAlphaTint(ProgressBar progressBar, int progressColor, int otherColor) {
        // Tints the view's own background, not the progress track, at alpha 97.
        progressBar.setBackgroundTintList(new ColorStateList(enabledStates, new int[] { otherColor, otherColor }).withAlpha(alphaLow));
        progressBar.setProgressTintList(new ColorStateList(enabledStates, new int[] { progressColor, progressColor }));
    }

    public void styleSwitch(SwitchCompat switchCompat) {
        Integer checkColor = resolvePaletteColor("primary", Color.BLUE);
        Integer uncheckColor = Color.GRAY;
        // The checked thumb reads background from the light palette in both modes; the unchecked
        // thumb and the track use fixed grays.
        Integer checkTrackColor = parseColorFromJson(paletteLight, "background", Color.WHITE);
        Integer uncheckTrackColor = Color.LTGRAY;

        // checkedStates lists on before off, so the first color in each array is the checked one.
        ColorStateList colorsThumb = new ColorStateList(checkedStates, new int[] {checkTrackColor, uncheckTrackColor});
        ColorStateList colorsTrack = new ColorStateList(checkedStates, new int[] {checkColor, uncheckColor});

        Drawable thumbDrawable = switchCompat.getThumbDrawable();
        Drawable trackDrawable = switchCompat.getTrackDrawable();

        DrawableCompat.setTintList(thumbDrawable, colorsThumb);
        DrawableCompat.setTintList(trackDrawable, colorsTrack);
    }

    public void tintQuaternaryBackground(View view) {
        view.setBackgroundTintList(createTwoStateList(resolvePaletteColor("quaternary", Color.LTGRAY), resolvePaletteColor("quaternary", Color.LTGRAY)));
    }

    public void setQuaternaryBackground(View view) {
        view.setBackgroundColor(resolvePaletteColor("quaternary", Color.LTGRAY));
    }

    public void styleAccentButton(AppCompatButton button, String primary, String onPrimary, String stroke) {
        // These use resolveColor, which reads the JSON on each call and checks the palette before
        // the text colors.
        Integer primaryVal = resolveColor(primary, null);
        Integer offPrimaryVal = resolveColor("quaternary", null);
        Integer txtPrimaryVal = resolveColor(onPrimary, null);
        Integer txtOffPrimaryVal = resolveColor("onQuaternary", null);

        Integer strokeVal = resolveColor(stroke, null);
        Integer strokeRippleVal = resolveColor("quaternary", null);

        // The background is replaced only when the fill, stroke and text colors all resolve.
        if (primaryVal != null && offPrimaryVal != null && strokeVal != null && strokeRippleVal != null && txtPrimaryVal != null && txtOffPrimaryVal != null) {
            // offPrimaryVal is passed for both the disabled fill and the disabled stroke, so a
            // disabled button's border matches its quaternary fill.
            Drawable drawable = createRippleButton(button.getResources(), primaryVal, offPrimaryVal, strokeVal, offPrimaryVal, txtPrimaryVal, txtOffPrimaryVal);
            button.setBackgroundDrawable(drawable);
        }

        // Text colors are applied even when the background was left unchanged.
        if (txtPrimaryVal != null && txtOffPrimaryVal != null) {
            ColorStateList tintList = new ColorStateList(enabledStates, new int[] { txtPrimaryVal, txtOffPrimaryVal });
            button.setTextColor(tintList);

            // Compound drawables are tinted to match the text
            for (Drawable drawable : button.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setTintList(tintList);
                }
            }
        }
    }

    /**
     * The fill and stroke share one key, so this button has no border.
     */
    public void stylePrimaryButton(AppCompatButton button) {
        styleAccentButton(button, "primary", "onPrimary", "primary");
    }

    public void styleSecondaryButton(AppCompatButton button) {
        styleAccentButton(button, "secondary", "onSecondary", "secondary");
    }

    public void styleTertiaryButton(AppCompatButton button) {
        // The stroke comes from onTertiary, so the button gets a 2dp border whenever that color
        // differs from the tertiary fill.
        styleAccentButton(button, "tertiary", "onTertiary", "onTertiary");
    }

    public void stylePrimaryTextButton(AppCompatButton button) {
        styleAccentButton(button, null, "primary", null);
    }

    public void styleLinkButton(AppCompatButton button) {
        styleAccentButton(button, null, "link", null);
    }

    public final Drawable createRippleButton(Resources resources, int primaryVal, int offPrimaryVal, int strokeVal, int strokeRippleVal, int rippleVal, int offRippleVal) {
        Drawable drawable = resources.getDrawable(R.drawable.sypi_generic_bordered_button);
        GradientDrawable gradientDrawable = (GradientDrawable)drawable;
        // mutate gives this drawable its own state, so the corner, stroke and fill set below do
        // not change other buttons loaded from the same resource.
        gradientDrawable.mutate();
        gradientDrawable.setCornerRadius(WebViewUtils.dpToPixels(cornerRadius));

        // Compares resolved ARGB values, not keys. A stroke equal to the fill gets zero width, and
        // any other stroke gets a 2dp border that switches to strokeRippleVal when disabled.
        if (strokeVal != primaryVal) {
            ColorStateList strokeColor = new ColorStateList(enabledStates, new int[] { strokeVal, strokeRippleVal });
            gradientDrawable.setStroke((int)(WebViewUtils.dpToPixels(2)), strokeColor);

        } else {
            gradientDrawable.setStroke(0, Color.BLACK);
        }

        ColorStateList colorStateListPrimary = new ColorStateList(enabledStates, new int[] { primaryVal, offPrimaryVal });
        gradientDrawable.setColor(colorStateListPrimary);

        // The ripple is colored with the text colors for the enabled and disabled states and is
        // drawn over the shape.
        ColorStateList colorStateList = new ColorStateList(enabledStates, new int [] { rippleVal, offRippleVal });
        return new RippleDrawable(colorStateList, gradientDrawable, null);
    }

    public void styleToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }

        // Background and title follow the accent pair, so loadAccentKeys decides the toolbar
        // colors.
        toolbar.setBackgroundColor(accentColor());
        toolbar.setTitleTextColor(accentTextColor());
        Drawable drawable = toolbar.getNavigationIcon();

        if (drawable != null) {
            // Mutated, as the menu's icons below, so the back arrow keeps its colour elsewhere.
            drawable.mutate();
            drawable.setColorFilter(accentTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        Menu menu = toolbar.getMenu();

        for (int i=0; i<menu.size(); i++) {
            drawable = toolbar.getMenu().getItem(i).getIcon();

            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(accentTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void styleTabLayout(TabLayout tabLayout) {
        tabLayout.setBackgroundColor(accentColor());
        // Selected and unselected tabs get the same color, so only the indicator marks the
        // selection.
        tabLayout.setTabTextColors(accentTextColor(), accentTextColor());
        tabLayout.setSelectedTabIndicatorColor(accentTextColor());
    }

    public void applyToggleColors(ToggleChip media) {
        media.setColors(primaryColor(), onPrimaryColor(), backgroundColor(), onBackgroundColor());
    }

    /**
     * Wraps each button's current drawable in an 8dp inset; calling this twice wraps it again,
     * giving 16dp.
     */
    public void applyInsetPadding(CompoundButton... compoundButtons) {
        int radioPadding = (int) (WebViewUtils.dpToPixels(8));

        for (CompoundButton compoundButton: compoundButtons) {
            Drawable drawableRectangle = CompoundButtonCompat.getButtonDrawable(compoundButton);

            if (drawableRectangle != null) {
                compoundButton.setButtonDrawable(new InsetDrawable(drawableRectangle, radioPadding));
            }
        }
    }

    /**
     * Puts one space between characters: "abc" becomes "a b c", and an empty string stays empty.
     */
    public String spaceCharacters(String name) {
        StringBuilder result = new StringBuilder();

        for(int i=0; i < name.length(); i++) {
            if (i > 0) {
                result.append(" ");
            }
            result.append(name.charAt(i));
        }

        return result.toString();
    }
}
