/*
 * Builds the credit score screen in code as one padded vertical column inside a scroll view, and
 * fills it from the style service and a report's progress model. The constructor adds the views in
 * screen order and wires the button and each link to a presenter method. bind may run more than
 * once; it sets colors, the dated score line, at most two reason rows, every link's text from the
 * style service's creditScore/landingPage refs, and the bureau phone number. The presenter is read
 * at tap time, so it can be set after the view exists.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

import com.obrito.plugin.WebViewUtils;
import com.obrito.plugin.FormRef;
import com.obrito.plugin.PaletteStyler;
import com.obrito.plugin.R;
import com.obrito.plugin.StyleService;

import java.util.List;

/**
 * The credit score screen: whose score it is, the score on its scale with its date, the main
 * factors behind it, and links to what influences it, learn more, problems, tips, the credit
 * report, disputes, the bureau's phone and unenrolling. Every tap goes to the presenter; with no
 * presenter taps do nothing.
 */
public class CreditScoreView extends NestedScrollView {

    private static final int MAX_REASONS_SHOWN = 2;

    public CreditScorePresenter presenter;
    public final LinearLayout content;
    public final TextView tvUserName;
    public final CreditScoreProgressView progressView;
    public final TextView tvScoreDate;
    public final LinearLayout reasonsLayout;
    public final AppCompatButton btnInfluences;
    public final TextView tvLearnMore;
    public final TextView tvLearnMoreAbout;
    public final TextView tvProblem;
    public final TextView tvTips;
    public final TextView tvCreditReport;
    public final TextView tvDispute;
    public final TextView tvCallBureau;
    public final TextView tvUnenroll;
    public String phoneNumber = "";

    public CreditScoreView(Context context) {
        super(context);
        setFillViewport(true);
        int pad = (int) WebViewUtils.dpToPixels(16f);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // text() adds to content, so content must exist first. The order of these calls is the
        // order on screen: name, score bar, date, reasons, button, then the links.
        tvUserName = text(R.id.tvCreditScoreUser);
        tvUserName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        progressView = new CreditScoreProgressView(context);
        content.addView(progressView);
        tvScoreDate = text(R.id.tvCreditScoreDate);
        reasonsLayout = new LinearLayout(context);
        reasonsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(reasonsLayout);
        btnInfluences = new AppCompatButton(context);
        btnInfluences.setId(R.id.btnCreditScoreInfluences);
        content.addView(btnInfluences);
        tvLearnMore = link(R.id.tvCreditScoreLearnMore);
        tvLearnMoreAbout = link(R.id.tvCreditScoreLearnMoreAbout);
        tvProblem = link(R.id.tvCreditScoreProblem);
        tvTips = link(R.id.tvCreditScoreTips);
        tvCreditReport = link(R.id.tvCreditScoreReport);
        tvDispute = link(R.id.tvCreditScoreDispute);
        tvCallBureau = link(R.id.tvCreditScoreCall);
        tvUnenroll = link(R.id.tvCreditScoreUnenroll);

        // Each listener looks up presenter when tapped, so taps before setPresenter, or after it
        // is set to null, are ignored instead of throwing.
        btnInfluences.setOnClickListener(v -> { if (presenter != null) presenter.showInfluences(); });
        tvLearnMore.setOnClickListener(v -> { if (presenter != null) presenter.showLearnMore(); });
        tvLearnMoreAbout.setOnClickListener(v -> { if (presenter != null) presenter.showLearnMoreAbout(); });
        tvProblem.setOnClickListener(v -> { if (presenter != null) presenter.showProblemReport(); });
        tvTips.setOnClickListener(v -> { if (presenter != null) presenter.showTips(); });
        tvCreditReport.setOnClickListener(v -> { if (presenter != null) presenter.openCreditReport(); });
        tvDispute.setOnClickListener(v -> { if (presenter != null) presenter.openDispute(); });
        tvCallBureau.setOnClickListener(v -> { if (presenter != null) presenter.callTransUnion(); });
        tvUnenroll.setOnClickListener(v -> { if (presenter != null) presenter.unenroll(); });
    }

    private TextView text(int id) {
        TextView view = new TextView(getContext());
        view.setId(id);
        content.addView(view);
        return view;
    }

    /**
     * A link is a text row with 12 dp above and below, which also enlarges its tap area.
     */
    private TextView link(int id) {
        TextView view = text(id);
        int pad = (int) WebViewUtils.dpToPixels(12f);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    public void setPresenter(CreditScorePresenter presenter) {
        this.presenter = presenter;
    }

    public void setUserName(String greeting) {
        tvUserName.setText(greeting);
        tvUserName.setContentDescription(greeting);
    }

    /**
     * The credit bureau's number, as the style sheet gives it.
     */
    public String getPhoneNumber() {
        // This is empty until bind has read the bureau phone from the style service.
        return phoneNumber;
    }

    public void bind(StyleService ss, CreditScoreProgressView.ProgressModel model,
                     List<CreditScoreData.ReasonItem> reasons) {
        PaletteStyler palette = ss.getPalette();
        palette.setPageBackground(this);
        palette.styleOnBackgroundText(tvUserName);
        palette.styleOnBackgroundText(tvScoreDate);
        progressView.bind(model, palette);

        FormRef asOf = ss.getRef("creditScore", "landingPage", "scoreDate");
        // With an empty placeholder key, the date is appended after the text with a space.
        // Otherwise the key inside the text is replaced, so a value "Updated {date}" with key
        // "{date}" reads "Updated " followed by the report's date.
        String date = asOf.getKey().isEmpty() ? asOf.getValue() + " " + model.date
                : asOf.getValue().replace(asOf.getKey(), model.date);
        tvScoreDate.setText(model.hasScore ? date : "");

        // Clearing first keeps reason rows from piling up when bind is called again.
        reasonsLayout.removeAllViews();
        int shown = 0;
        for (CreditScoreData.ReasonItem reason : reasons) {
            // The post-increment checks the count before this reason. Rows are added for the first
            // and second reasons, and the third reason sees 2 and stops the loop.
            if (shown++ >= MAX_REASONS_SHOWN) {
                break;
            }
            TextView title = new TextView(getContext());
            title.setText(reason.getTitle());
            palette.styleOnBackgroundText(title);
            TextView description = new TextView(getContext());
            description.setText(reason.getDescription());
            palette.styleOnBackgroundText(description);
            // The description is drawn at 60% opacity in the same color as its title.
            description.setAlpha(0.6f);
            reasonsLayout.addView(title);
            reasonsLayout.addView(description);
        }

        ss.getRef("creditScore", "landingPage", "influencesButton").applyButtonPrimary(btnInfluences);
        bindLink(ss, palette, tvLearnMore, "learnMore");
        bindLink(ss, palette, tvLearnMoreAbout, "learnMoreAbout");
        bindLink(ss, palette, tvProblem, "problem");
        bindLink(ss, palette, tvTips, "tips");
        bindLink(ss, palette, tvCreditReport, "creditReport");
        bindLink(ss, palette, tvDispute, "dispute");
        bindLink(ss, palette, tvCallBureau, "callBureau");
        bindLink(ss, palette, tvUnenroll, "unenroll");
        phoneNumber = ss.getRef("creditScore", "landingPage", "bureauPhone").getValue();
        // Without a phone number the call link is removed from the layout. The presenter can read
        // the number through getPhoneNumber.
        tvCallBureau.setVisibility(phoneNumber.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Every link's text comes from the creditScore/landingPage group, keyed by the name passed in,
     * and every link gets link coloring.
     */
    private void bindLink(StyleService ss, PaletteStyler palette, TextView view, String key) {
        ss.getRef("creditScore", "landingPage", key).setTextAndDescription(view);
        palette.styleLinkText(view);
    }
}
