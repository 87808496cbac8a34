package com.obrito.plugin;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The downloaded config document and everything read from it: the texts of the screens
 * ({@link FormRef}s, by path such as "login", "screenTitle"), the palettes ({@link PaletteStyler})
 * and the rules, flags, settings, constants and links ({@link ConfigReader}). Callers also name it
 * StyleService, StyleService or Profile.
 *
 * The config reader sees the document's root sections by path (constants, validation, urls...)
 * and, as single keys, the entries of its "features" and "settings" objects. The texts are the
 * "texts" object, one tree per screen.
 */
public class StyleService {

    public static final String[] MERGED_SECTIONS = {"features", "settings"};
    public static final String TEXTS = "texts";

    public final PlugInManager sypi;
    public String configHost;
    public String releaseId;

    public volatile JsonObject document;
    public volatile ConfigReader configReader;
    public volatile PaletteStyler palette;

    public StyleService(PlugInManager sypi) {
        this.sypi = sypi;
    }

    // ---- where the config comes from ----

    public void setConfigHost(String configHost) {
        this.configHost = configHost;
    }

    public String getConfigHost() {
        return configHost;
    }

    public void setReleaseId(String releaseId) {
        this.releaseId = releaseId;
    }

    public String getReleaseId() {
        return releaseId;
    }

    /**
     * Takes a downloaded config document. Throws when the document lacks a palette section, so
     * a broken config never replaces a working one.
     */
    public synchronized void loadConfig(JsonObject json) throws Exception {
        JsonObject merged = json.deepCopy();
        for (String section : MERGED_SECTIONS) {
            JsonElement entries = json.get(section);
            if (entries != null && entries.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : entries.getAsJsonObject().entrySet()) {
                    if (!merged.has(entry.getKey())) {
                        merged.add(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        ConfigReader reader = new ConfigReader(merged, this);
        PaletteStyler styler = new PaletteStyler(json, this);
        this.document = json;
        this.configReader = reader;
        this.palette = styler;
    }

    public boolean isLoaded() {
        return configReader != null;
    }

    // ---- texts ----

    /**
     * The text node at the path ("login", "screenTitle"; a single dotted key works too), styled
     * with the palette. A missing node gives a ref with an empty value.
     */
    public FormRef getRef(String... path) {
        if (path != null && path.length == 1 && path[0] != null && path[0].contains(".")) {
            path = path[0].split("\\.");
        }
        JsonObject node = null;
        JsonObject texts = document == null ? null : JsonTool.getJsonObject(document, TEXTS);
        if (texts != null && path != null && path.length > 0) {
            // Walked here: findJsonElement refuses the empty key that the user-id lookup's US
            // texts are under.
            JsonElement element = texts;
            for (String key : path) {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(key) : null;
            }
            if (element != null && element.isJsonObject()) {
                node = element.getAsJsonObject();
            } else if (element != null && element.isJsonPrimitive()) {
                node = new JsonObject();
                node.add("value", element);
            }
        }
        List<String> ids = path == null || path.length == 0 ? Arrays.asList("") : Arrays.asList(path);
        FormRef ref = new FormRef(new ArrayList<>(ids), node);
        ref.setStyle(palette);
        return ref;
    }

    /** The style the value fields of a form share (texts.form). */
    public FormRef getFormRoot() {
        return getRef("form");
    }

    /** The text under a dotted key ("login.screenTitle"), or "" when there is none. */
    public String localize(String key) {
        return TextUtils.isEmpty(key) ? "" : getRef(key).getValue();
    }

    // ---- palette ----

    /** With no path: the palette the screen styles its views with. */
    public PaletteStyler getPalette() {
        return palette;
    }

    /** The palette wrapped with the plain label/body/button styles of the settings screens. */
    public Stylist getStylist() {
        return new Stylist(palette);
    }

    /** The host app runs in night mode: the dark palettes apply. */
    public boolean isDarkMode() {
        Context context = sypi.getAppContext();
        if (context == null) {
            return false;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Web content is darkened along with the app when it runs in night mode. */
    // ---- rules, flags, settings, constants, links ----

    public ConfigReader getConfigReader() {
        return configReader;
    }

    /** The config reader, or null before a config has been loaded. */
    /** validation.&lt;key&gt;.regex, or "" when the key or its regex is absent. */
    public String getValidationPattern(String key) {
        ConfigReader reader = configReader;
        if (reader == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return reader.getValue("validation", key, "regex");
    }

    /** The company's official name (constants.officialCompanyName). */
    public String getCompanyName() {
        ConfigReader reader = configReader;
        return reader == null ? "" : reader.getValue("constants", "officialCompanyName");
    }

    /** The card type an account without its own card_type shows (constants.defaultCardType). */
    public String getDefaultCardType() {
        ConfigReader reader = configReader;
        return reader == null ? "" : reader.getValue("constants", "defaultCardType");
    }

    /** The self-service UI id the alerts calls send (settings.ssui). */
    public String getSsui() {
        ConfigReader reader = configReader;
        return reader == null ? "" : reader.getValue("ssui");
    }

    /**
     * The display name of a card product (constants.productNames.&lt;type&gt;), or "" when the
     * config names none.
     */
    public String getProductName(String productType) {
        ConfigReader reader = configReader;
        if (reader == null || TextUtils.isEmpty(productType)) {
            return "";
        }
        return reader.getValue("constants", "productNames", productType);
    }

    /** The product name of an account type in any case ("plcc" names the PLCC product). */
    public String getProductNameFromAccountType(String accountType) {
        return getProductName(accountType == null ? null : accountType.toUpperCase(Locale.US));
    }

    // ---- text decoration helpers ----

    /**
     * Makes [start, end) of the label's text a link in linkColor that runs span when tapped.
     */
    public static void applyClickableSpan(TextView label, int start, int end, int linkColor, ClickableSpan span) {
        applySpan(label, start, end, linkColor, span, false);
    }

    /**
     * Makes the first occurrence of key in the label's text a link in linkColor that runs span
     * when tapped. A key the text does not hold leaves the label as it is.
     */
    public static void makeLinkClickable(TextView label, String key, int linkColor, ClickableSpan span) {
        CharSequence text = label.getText();
        int start = (text == null || TextUtils.isEmpty(key)) ? -1 : text.toString().indexOf(key);
        if (start < 0) {
            return;
        }
        applyClickableSpan(label, start, start + key.length(), linkColor, span);
    }

    /** The same link, underlined. */
    public static void applyLinkSpan(TextView label, int start, int end, int linkColor, ClickableSpan span) {
        applySpan(label, start, end, linkColor, span, true);
    }

    public static void applySpan(TextView label, int start, int end, int linkColor, ClickableSpan span, boolean underline) {
        CharSequence text = label.getText();
        if (text == null || start < 0 || end > text.length() || start >= end) {
            SypiLog.e("sypi", "Link span out of range");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(linkColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (underline) {
            spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        label.setText(spannable);
        label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the phone number underlined, as a link. The label keeps its content description; a
     * tap goes to the label's own click listener. A null number leaves the label as it is.
     */
    public static void formatPhoneLink(TextView label, String phone) {
        if (phone == null) {
            return;
        }
        SpannableString spannable = new SpannableString(phone);
        spannable.setSpan(new UnderlineSpan(), 0, phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(spannable);
    }

    /** Underlines the whole button text, which reads out as the button's description. */
    public static void decorateButton(Button button, String text) {
        if (text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(spannable);
        button.setContentDescription(text);
    }
}
