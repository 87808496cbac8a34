/*
 * Builds the error screen's views in code as a vertical column of icon, title, message and close
 * button. applyTheme later fills the texts and colors from the style service. The close button
 * calls back into the presenter given through setPresenter, and until one is set, a tap on it does
 * nothing.
 */
package com.obrito.plugin;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Shown when the credit score could not be loaded or enrolment failed: a warning, the message and
 * a close button that returns to the account screen.
 */
public class CreditScoreErrorView extends LinearLayout {

    public CreditScoreErrorPresenter presenter;
    public final ImageView ivIcon;
    public final TextView tvTitle;
    public final TextView tvMessage;
    public final AppCompatButton btnClose;

    public CreditScoreErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // 24 dp converted to pixels, used both as the outer padding and as the space above and
        // below the message.
        int pad = (int) WebViewUtils.dpToPixels(24f);
        setPadding(pad, pad, pad, pad);
        ivIcon = new ImageView(context);
        ivIcon.setImageResource(R.drawable.sypi_ic_warning_big);
        tvTitle = new TextView(context);
        // Fixed ids make these code-built views findable with findViewById.
        tvTitle.setId(R.id.tvCreditScoreErrorTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvTitle.setGravity(Gravity.CENTER);
        tvMessage = new TextView(context);
        tvMessage.setId(R.id.tvCreditScoreErrorMessage);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setPadding(0, pad, 0, pad);
        btnClose = new AppCompatButton(context);
        btnClose.setId(R.id.btnCreditScoreErrorClose);
        addView(ivIcon);
        addView(tvTitle);
        addView(tvMessage);
        addView(btnClose);
        // The presenter is read at tap time, so one set after construction is used; a null
        // presenter is ignored.
        btnClose.setOnClickListener(v -> {
            if (presenter != null) {
                presenter.closeScreen();
            }
        });
    }

    public void setPresenter(CreditScoreErrorPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Texts come from creditScore/error (header, message, closeButton), with the primary button
     * style on close. Calling it again restyles the same views.
     */
    public void applyTheme(StyleService ss) {
        PaletteStyler palette = ss.getPalette();
        palette.setPageBackground(this);
        palette.styleOnBackgroundText(tvTitle);
        palette.styleOnBackgroundText(tvMessage);
        ss.getRef("creditScore", "error", "header").setTextAndDescription(tvTitle);
        ss.getRef("creditScore", "error", "message").setTextAndDescription(tvMessage);
        ss.getRef("creditScore", "error", "closeButton").applyButtonPrimary(btnClose);
    }
}
