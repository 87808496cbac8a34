package com.obrito.plugin;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The floating card used by the result and error screens: a header with icon and text, a content
 * card, a footer and primary/secondary buttons. It is the confirm card with a listener type of its
 * own, so screens written against either name share one layout.
 */
public class FloatingCardView extends BaseConfirmView {

    /**
     * The button callbacks of the card.
     */
    public interface Listener extends BaseConfirmView.Listener {
    }

    public FloatingCardView(Context context) {
        this(context, null);
    }

    public FloatingCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(FloatingCardView.Listener listener) {
        super.setListener(listener);
    }
}
