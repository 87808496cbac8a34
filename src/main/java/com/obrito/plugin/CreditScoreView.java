/*
 * Builds a scrolling page in code: a header, a list container and a back button. applyTheme styles
 * the page and rebuilds the list from the credit score manager of the listener's host, one block
 * of three text views per reason. The back button calls the listener's openDetails. Both the list
 * and the back action need setListener first; without a listener the list stays empty and the
 * button does nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.creditscore.CreditScoreData;

import java.util.List;

/**
 * The "what influences your credit" page: every factor of the last credit report with its impact
 * and advice, and a button back to the score.
 */
public class CreditScoreView extends NestedScrollView {

    /**
     * Set through setListener; read at tap time and each time applyTheme rebuilds the list.
     */
    public CreditScorePlugin listener;
    public final TextView tvHeader;
    public final LinearLayout influencesLayout;
    public final AppCompatButton btnBack;

    public CreditScoreView(Context context) {
        super(context);
        // Stretches the content to the scroll view's height when it is shorter than the screen.
        setFillViewport(true);
        int pad = (int) WebViewUtils.dpToPixels(16f);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        tvHeader = new TextView(context);
        tvHeader.setId(R.id.tvInfluencesHeader);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        influencesLayout = new LinearLayout(context);
        influencesLayout.setId(R.id.influencesList);
        influencesLayout.setOrientation(LinearLayout.VERTICAL);
        btnBack = new AppCompatButton(context);
        btnBack.setId(R.id.btnInfluencesBack);
        content.addView(tvHeader);
        content.addView(influencesLayout);
        content.addView(btnBack);
        // A NestedScrollView takes a single direct child, so every row goes inside this one
        // column.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnBack.setOnClickListener(v -> {
            if (listener != null) {
                listener.openDetails();
            }
        });
    }

    public void setListener(CreditScorePlugin listener) {
        this.listener = listener;
    }

    /**
     * Lists the factors of the listener's credit report, so setListener comes first.
     */
    public void applyTheme(StyleService ss) {
        PaletteStyler palette = ss.getPalette();
        palette.setPageBackground(this);
        palette.styleOnBackgroundText(tvHeader);
        ss.getRef("creditScore", "influences", "header").setTextAndDescription(tvHeader);
        ss.getRef("creditScore", "influences", "backButton").applyButtonSecondary(btnBack);

        // Cleared first so a repeated applyTheme replaces the rows instead of appending a second
        // copy; for example, 3 reasons give 9 views each time, not 18.
        influencesLayout.removeAllViews();
        if (listener == null) {
            return;
        }
        List<CreditScoreData.ReasonItem> reasons = listener.host.getCreditScoreManager().getReasons();
        // An 8 dp gap above each title separates one reason from the one before it.
        int pad = (int) WebViewUtils.dpToPixels(8f);
        for (CreditScoreData.ReasonItem reason : reasons) {
            TextView title = new TextView(getContext());
            title.setText(reason.getTitle());
            title.setPadding(0, pad, 0, 0);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView impact = new TextView(getContext());
            impact.setText(reason.getImpact());
            TextView description = new TextView(getContext());
            description.setText(reason.getDescription());
            // Dims the advice to 60% opacity, below the title and impact lines.
            description.setAlpha(0.6f);
            palette.styleOnBackgroundText(title);
            palette.styleOnBackgroundText(impact);
            palette.styleOnBackgroundText(description);
            influencesLayout.addView(title);
            influencesLayout.addView(impact);
            influencesLayout.addView(description);
        }
    }
}
