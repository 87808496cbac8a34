package com.obrito.plugin;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text with in-app links: each link is a part of the text that, when tapped, publishes a
 * {@link DeepLinkEvent} holding the tapped words on the event bus (the login screen maps "Forgot
 * user ID" and "Reset password" to their flows this way).
 */
public class DeepLinkTextView extends AppCompatTextView {

    /**
     * A tapped in-app link, identified by its text. Also an entry of a bottom menu, so a menu of
     * links publishes the same event.
     */
    public static class DeepLinkEvent implements BottomMenuView.Item {
        public final String text;

        public DeepLinkEvent(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * The menu row shows the link's text.
         */
        @Override
        public String getTitle() {
            return text;
        }
    }

    public int linkColor;

    public DeepLinkTextView(Context context) {
        this(context, null);
    }

    public DeepLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkColor = PaletteStyler.linkColorValue;
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setLinkColor(int color) {
        linkColor = color;
        setLinkTextColor(color);
    }

    /**
     * Shows the links joined by the separator, each one tappable. Empty links are left out.
     *
     * @param separator text between two links, e.g. " | "
     * @param links the link texts
     */
    public void setLinks(String separator, String... links) {
        StringBuilder text = new StringBuilder();
        int[][] ranges = new int[links.length][];
        for (int i = 0; i < links.length; i++) {
            if (TextUtils.isEmpty(links[i])) {
                continue;
            }
            if (text.length() > 0) {
                text.append(separator);
            }
            ranges[i] = new int[]{text.length(), text.length() + links[i].length()};
            text.append(links[i]);
        }
        SpannableString spannable = new SpannableString(text);
        for (int i = 0; i < links.length; i++) {
            if (ranges[i] != null) {
                spannable.setSpan(new LinkSpan(links[i]), ranges[i][0], ranges[i][1],
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
        setContentDescription(text);
    }

    /**
     * Publishes the event of a tapped link.
     */
    public static void publishLink(String text) {
        EventBusHelper.publish(new DeepLinkEvent(text), null);
    }

    public class LinkSpan extends ClickableSpan {
        public final String link;

        public LinkSpan(String link) {
            this.link = link;
        }

        @Override
        public void onClick(@NonNull View widget) {
            publishLink(link);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(linkColor);
            ds.setUnderlineText(true);
        }
    }
}
