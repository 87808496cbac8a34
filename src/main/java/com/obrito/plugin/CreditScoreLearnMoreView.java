package com.obrito.plugin;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

/**
 * An information page of the credit score section: a header, the text and a button back to the
 * score. The learn-more page fills it from creditScore/learnMore; the problem and tips pages use
 * their own sections.
 */
public class CreditScoreLearnMoreView extends NestedScrollView {

    public final TextView tvHeader;
    public final TextView tvBody;
    public final AppCompatButton btnBack;
    public Runnable onBackTapped;

    public CreditScoreLearnMoreView(Context context) {
        super(context);
        setFillViewport(true);
        int pad = (int) WebViewUtils.dpToPixels(16f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        tvHeader = new TextView(context);
        tvHeader.setId(R.id.tvCreditScoreInfoTitle);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvBody = new TextView(context);
        tvBody.setId(R.id.tvCreditScoreInfoBody);
        tvBody.setPadding(0, pad, 0, pad);
        btnBack = new AppCompatButton(context);
        btnBack.setId(R.id.btnCreditScoreInfoBack);
        content.addView(tvHeader);
        content.addView(tvBody);
        content.addView(btnBack);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnBack.setOnClickListener(v -> {
            if (onBackTapped != null) {
                onBackTapped.run();
            }
        });
    }

    /**
     * The learn-more page's button leads back through the presenter; null detaches it.
     */
    public void setPresenter(final CreditScorePresenter presenter) {
        onBackTapped = presenter == null ? null : presenter::onLearnMoreTapped;
    }

    public void setOnBackTapped(Runnable onBackTapped) {
        this.onBackTapped = onBackTapped;
    }

    public void bind(StyleService ss) {
        bindSection(ss, "learnMore");
    }

    /**
     * Fills the page from creditScore/[section]: header, body and backButton.
     */
    public void bindSection(StyleService ss, String section) {
        PaletteStyler palette = ss.getPalette();
        palette.setPageBackground(this);
        palette.styleOnBackgroundText(tvHeader);
        palette.styleOnBackgroundText(tvBody);
        ss.getRef("creditScore", section, "header").setTextAndDescription(tvHeader);
        ss.getRef("creditScore", section, "body").setTextAndDescription(tvBody);
        ss.getRef("creditScore", section, "backButton").applyButtonSecondary(btnBack);
    }
}
