/*
 * Abstract scrolling confirmation screen. The constructor inflates a fixed card layout into the
 * view itself and caches the header, footer, content card and two buttons; subclasses insert their
 * body with addContent. Both buttons call this view's onClick, which forwards to the Listener; its
 * secondary handler defaults to doing nothing. applyTheme styles the parts and records the tint
 * that setHeaderIcon applies. Until applyTheme runs, tintColor is 0 (transparent), so calling
 * applyTheme first gives the icon a visible tint.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

/**
 *  Creates a floating card layout with a header, a footer and a content view.
 *
 *  Two buttons for Primary and secondary are present for the floating card
 */

public abstract class BaseConfirmView extends NestedScrollView implements View.OnClickListener {
    /**
     * While null, button taps are ignored.
     */
    public Listener listener;

    public ConstraintLayout rootLayout;
    public View headerBackground;
    public ImageView headerIcon;
    public TextView headerText;
    public TextView footerText;
    public CardView contentCard;
    public AppCompatButton primaryButton;
    public AppCompatButton secondaryButton;
    /**
     * Colour applied to the header icon; set only by applyTheme.
     */
    public int tintColor;

    public BaseConfirmView(Context context) {
        this(context, null);
    }

    public BaseConfirmView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseConfirmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fills its parent FrameLayout; with fill-viewport on, short content still stretches to
        // the full height.
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.setFillViewport(true);

        // Runs last so the cached views exist before any setter is used. An override of
        // inflateLayout runs before the subclass's own field initializers.
        this.inflateLayout(context);
    }

    /**
     * Adds a custom view to the content card.
     * @param view
     *      Pass Inflated custom layout to add to the content view
     */
    public final void addContent(View view) {
        this.contentCard.addView(view);
    }

    /**
     * Set the listener to receive button click events.
     *
     * @param listener
     *      the {@link Listener} for view
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setHeaderIcon(int icon) {
        // A 0 resource id is ignored, leaving the icon as the layout defines it.
        if (icon != 0) {
            this.headerIcon.setImageResource(icon);
            this.headerIcon.setImageTintList(ColorStateList.valueOf(this.tintColor));
            this.headerIcon.setVisibility(VISIBLE);
        }
    }

    public void setHeaderText(String text, String label) {
        // Empty or null text hides the header. Otherwise label becomes the accessibility
        // description.
        if (!TextUtils.isEmpty(text)) {
            this.headerText.setText(text);
            this.headerText.setContentDescription(label);
            this.headerText.setVisibility(VISIBLE);
        } else {
            this.headerText.setVisibility(GONE);
        }
    }

    public void setSecondaryVisible(boolean show) {
        this.secondaryButton.setVisibility(show ? VISIBLE : GONE);
    }

    public TextView getHeaderText() {
        return this.headerText;
    }

    public TextView getFooterText() {
        return this.footerText;
    }

    public AppCompatButton getPrimaryButton() {
        return this.primaryButton;
    }

    public AppCompatButton getSecondaryButton() {
        return this.secondaryButton;
    }

    @Override
    public void onClick(View v) {
        if (this.listener == null) return;
        // Matches by identity, so clicks from any other view are ignored.
        if (v == this.primaryButton) {
            this.listener.onPrimaryClick(v);
        } else if (v == this.secondaryButton) {
            this.listener.onSecondaryClick(v);
        }
    }

    /**
     * Applies the palette styles to the header, footer, content card and buttons,
     * and keeps the tint color used for the header icon.
     */
    public void applyTheme(StyleService strings) {
        // With null the view is unchanged and tintColor keeps its old value.
        if (strings == null) return;

        PaletteStyler styler = strings.getPalette();

        styler.setPageBackground(this);
        styler.setPrimaryBackground(this.headerBackground);
        styler.styleOnPrimaryText(this.headerText);
        styler.styleOnBackgroundText(this.footerText);

        styler.setSurfaceBackground(this.contentCard);

        styler.stylePrimaryButton(this.primaryButton);
        styler.styleSecondaryButton(this.secondaryButton);
        this.tintColor = styler.onPrimaryColor();

    }

    public View inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Attached to this view, so the returned view is this view and each lookup below searches
        // it.
        View view = inflater.inflate(R.layout.sypi_base_floating_card_view, this, true);

        this.rootLayout = view.findViewById(R.id.constraintLayout);

        this.headerBackground = view.findViewById(R.id.headerBackground);
        this.headerIcon = view.findViewById(R.id.headerIcon);
        this.headerText = view.findViewById(R.id.headerText);
        this.footerText = view.findViewById(R.id.footerText);
        this.contentCard = view.findViewById(R.id.floatingContentLayout);
        this.primaryButton = view.findViewById(R.id.primaryButton);
        this.secondaryButton = view.findViewById(R.id.secondaryButton);
        this.primaryButton.setOnClickListener(this);
        this.secondaryButton.setOnClickListener(this);

        return view;
    }

    public static interface Listener {
        void onPrimaryClick(View view);
        default void onSecondaryClick(View view) {}
    }
}
