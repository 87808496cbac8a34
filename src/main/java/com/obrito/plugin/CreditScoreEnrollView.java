/*
 * Displays the credit score enrollment screen: four benefit lines with icons, a legal note, and an
 * enroll button whose tap goes to the presenter. The constructor inflates the layout, caches the
 * views and attaches the click handler. bindContent later fills texts and colors from a style
 * service.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

public class CreditScoreEnrollView extends NestedScrollView {

	public TextView title;
	public TextView vantageScore;
	public TextView influenceScore;
	public TextView helpImproveScore;
	public TextView trackScore;
	public TextView legalText;
	public ImageView vantageScoreIcon;
	public ImageView influenceScoreIcon;
	public ImageView helpImproveIcon;
	public ImageView trackScoreIcon;
	public AppCompatButton enrollButton;

	public CreditScoreEnrollmentPresenter presenter;

	public CreditScoreEnrollView(Context context) {
		super(context);
		initView(context);
	}

	public void setListener(CreditScoreEnrollmentPresenter presenter) {
		this.presenter = presenter;
	}

	/**
	 * Fills the parent and stretches content to the viewport height; views are looked up only
	 * after inflation, and the click listener is attached last.
	 */
	public final void initView(Context context) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setFillViewport(true);
		LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_enroll_view, this, true);
		title = findViewById(R.id.tvTitle);
		vantageScore = findViewById(R.id.tvVantageScore);
		vantageScoreIcon = findViewById(R.id.ivVantageScore);
		influenceScore = findViewById(R.id.tvInfluenceCreditScore);
		influenceScoreIcon = findViewById(R.id.ivInfluenceCreditScore);
		helpImproveScore = findViewById(R.id.tvHelpImproveCreditScore);
		helpImproveIcon = findViewById(R.id.ivHelpImproveCreditScore);
		trackScore = findViewById(R.id.tvTrackCreditScore);
		trackScoreIcon = findViewById(R.id.ivTrackCreditScore);
		enrollButton = findViewById(R.id.btnEnroll);
		legalText = findViewById(R.id.tvLegalText);
		setClickListeners();
	}

	public void setClickListeners() {
		// The presenter is read at tap time without a null check, so setListener must be called
		// before the button can be pressed.
		enrollButton.setOnClickListener(view -> presenter.enroll());
	}

	public void bindContent(StyleService state) {
		// Without a style service or palette nothing is bound, and the views keep their layout
		// defaults.
		if (state == null || state.getPalette() == null) {
			return;
		}

		// The title takes only the raw value, while the other texts are applied through their
		// refs.
		title.setText(state.getRef("creditScore", "enroll", "subheading").getValue());
		state.getRef("creditScore", "enroll", "monthlyScoreText").applyLabel(vantageScore);
		state.getRef("creditScore", "enroll", "influencesText").applyLabel(influenceScore);
		state.getRef("creditScore", "enroll", "helpImproveText").applyLabel(helpImproveScore);
		state.getRef("creditScore", "enroll", "trackScoreText").applyLabel(trackScore);
		state.getRef("creditScore", "enroll", "disclaimerText").applyText(legalText);

		state.getPalette().setTextColorByKey(title, "onBackground");

		// All four icons are tinted with the same primary color.
		vantageScoreIcon.setColorFilter(state.getPalette().primaryColor());
		influenceScoreIcon.setColorFilter(state.getPalette().primaryColor());
		helpImproveIcon.setColorFilter(state.getPalette().primaryColor());
		trackScoreIcon.setColorFilter(state.getPalette().primaryColor());

		legalText.setBackgroundColor(state.getPalette().quaternaryColor());

		state.getRef("creditScore", "enroll", "enrollButton").applyButtonAlternate(enrollButton);
	}
}
