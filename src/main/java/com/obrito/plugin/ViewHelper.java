/*
 * Static helpers that apply string-coded style settings to views: font style, horizontal
 * alignment, text size in sp, a tag, and margins, plus inflation without a parent. Empty, unknown
 * or out-of-range inputs leave the view unchanged rather than resetting it.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public abstract class ViewHelper {

    public static void setFontStyle(TextView textView, String fontStyle) {
        if (TextUtils.isEmpty(fontStyle)) return;
        // Only "bold" is recognised; any other value keeps the current typeface.
        switch(fontStyle) {
            case "bold":
                textView.setTypeface(null, Typeface.BOLD);
                break;
        }
    }

    public static void setAlignment(TextView textView, String contentAlignment) {
        if (TextUtils.isEmpty(contentAlignment)) return;
        // Values are matched exactly and case-sensitively, and unknown values keep the existing
        // gravity. TextView.setGravity adds TOP when no vertical gravity is given, so each case
        // here also resets vertical alignment to top.
        switch(contentAlignment) {
            case "leading":
                // horizontal alignment
                textView.setGravity(Gravity.LEFT);
                break;
            case "trailing":
                textView.setGravity(Gravity.RIGHT);
                break;
            case "regular":
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }
    }

    public static void setTextSizeSp(TextView textView, int pointSize) {
        if (pointSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pointSize);
        }
    }

    public static View inflateView(Context context, int resourceId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root and attachToRoot false means the layout root's layout_
        // attributes are ignored, so callers must set layout params themselves.
        return inflater.inflate(resourceId, null, false);
    }

    public static void setTagValue(View dividerView, int screenPosition) {
        // Negative positions are skipped, leaving any existing tag in place; otherwise the int is
        // stored boxed as the view's default tag.
        if (screenPosition >= 0) {
            dividerView.setTag(screenPosition);
        }
    }

    /**
     * Applies top and bottom margins to the view at half of the given dp values
     * @param view view to apply margins to
     * @param dimensions list of four integers as DP; only the first two are used
     */
    public static void setMargins(View view, List<Integer> dimensions) {
        // Exactly four values are required; with any other size the view keeps its layout params.
        // When applied, the new params replace the old ones with wrap_content for width and
        // height.
        if (4 == dimensions.size()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The cast applies before the integer division. Example: if dpToPixels returns 33.0,
            // the cast gives 33 and halving gives 16.
            int px1 = (int) WebViewUtils.dpToPixels(dimensions.get(0)) / 2;
            int px2 = (int) WebViewUtils.dpToPixels(dimensions.get(1)) / 2;

            lp.topMargin = px1;
            lp.bottomMargin = px2;
            view.setLayoutParams(lp);
        }
    }

}
