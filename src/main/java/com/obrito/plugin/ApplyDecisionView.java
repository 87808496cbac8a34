/*
 * Shows the result screen after a credit application. The view inflates its layout into itself and
 * looks up its child views. bind then fills those views with text refs from a StyleService, chosen
 * by the response action. REFERRED and FRAUD each get their own texts, and every other action gets
 * the declined texts. The support button passes the number picked by phoneNumberFor to the
 * presenter, and the call-to-action button reports a close tap. The constructor finishes all view
 * lookups before bind can run, and taps only reach the presenter after setListener has been
 * called.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;

public class ApplyDecisionView extends NestedScrollView
{
    public View headerBg;
    public ViewGroup cardGroup;
    public TextView headerTitle;
    public TextView infoTitle;
    public TextView referenceLabel;
    public TextView referenceNum;
    public TextView supportTitle;
    public TextView supportSubtitle;
    public AppCompatButton supportButton;
    public AppCompatButton ctaButton;

    public ApplyDeniedPresenter listener;
    /**
     * Filled in by bind; until then the empty value keeps the support button from doing anything.
     */
    public String phoneNumber = "";

    public ApplyDecisionView(Context context)
    {
        super(context);

        setUpViews();
    }

    public final void setUpViews()
    {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Stretches the inflated content to the full viewport height when it is shorter than the
        // screen.
        setFillViewport(true);
        // Attaching to this view makes the layout's root this scroll view's child, which is where
        // findViews then searches.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_apply_decision, this, true);

        // Must run before the listeners below are set, because the buttons are null until they are
        // found.
        findViews();

        ctaButton.setOnClickListener(view -> {
            // Taps that arrive before setListener are dropped instead of failing.
            if (listener != null)
                listener.trackCloseTap();
        });

        supportButton.setOnClickListener(view -> {
            // The call needs both a presenter and a number that is neither null nor empty;
            // otherwise the tap is ignored.
            if (listener != null &&
                !TextUtils.isEmpty(phoneNumber)) {
                listener.callSupport(phoneNumber);
            }
        });
    }

    /**
     * Gets the button used to call customer service.
     *
     * @return the button for calling customer service
     */
    public AppCompatButton getBtnSupportNum()
    {
        return supportButton;
    }

    public void setListener(ApplyDeniedPresenter listener)
    {
        this.listener = listener;
    }

    /**
     * Configures the user interface for this view based on the provided parameters.
     */

    public void bind(StyleService profile, SypiResponse response)
    {
        // Worked out first, from the same response, so the click handler set in setUpViews uses
        // the number for this result.
        phoneNumber = phoneNumberFor(profile, response);

        applyTheme(profile);

        // The contact text comes from the approval refs for every action. The underline flag is
        // OR-ed in so that flags already set on the paint are kept.
        supportButton.setText(profile.getRef("apply", "approval", "contactUs").getValue());
        supportButton.setPaintFlags(supportButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Any action other than REFERRED or FRAUD, APPROVAL included, gets the declined texts and
        // the hidden support rows.
        switch(response.getAction())
        {
            case REFERRED:
                bindReferred(profile, response);
                break;
            case FRAUD:
                bindFraud(profile, response);
                break;
            default:
                bindDeclined(profile);
                break;
        }
    }

    /**
     * Colors the page, the header, the texts and the surfaces from the profile palette. It then
     * adds start icons: a clock tinted with the primary color on the header title, and a phone
     * tinted with the accent color on the support button.
     */
    public final void applyTheme(final StyleService profile) {
        final PaletteStyler theme = profile.getPalette();

        theme.setPageBackground(this);
        theme.setPrimaryColorBackground(headerBg);
        theme.setTextColorByKey(headerTitle, "primary");
        theme.styleOnSurfaceText(infoTitle);
        theme.styleOnSurfaceText(referenceLabel);
        theme.styleOnSurfaceText(referenceNum);
        theme.styleOnSurfaceText(supportTitle);
        theme.styleOnSurfaceText(supportSubtitle);
        theme.setSurfaceBackground(supportButton);
        theme.setSurfaceBackground(cardGroup);
        theme.stylePrimaryButton(ctaButton);

        final Drawable clock = getResources().getDrawable(R.drawable.sypi_time, getContext().getTheme());
        clock.setTint(theme.primaryColor());
        headerTitle.setCompoundDrawablesWithIntrinsicBounds(clock, null, null, null);

        final Drawable phone = getResources().getDrawable(R.drawable.sypi_phone, getContext().getTheme());
        phone.setTint(theme.accentColor());
        supportButton.setCompoundDrawablesWithIntrinsicBounds(phone, null, null, null);
    }

    public final void findViews() {
        headerBg = findViewById(R.id.headerBg);
        cardGroup = findViewById(R.id.cardGroup);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        infoTitle = findViewById(R.id.tvInfoTitle);
        referenceLabel = findViewById(R.id.tvReferenceNumLabel);
        referenceNum = findViewById(R.id.tvReferenceNum);
        supportTitle = findViewById(R.id.tvSupportNumTitle);
        supportSubtitle = findViewById(R.id.tvSupportNumSubTitle);
        supportButton = findViewById(R.id.btnSupportNum);
        ctaButton = findViewById(R.id.btnCallToAction);
    }

    /**
     * Each bind branch sets all five optional views explicitly, so binding again with another
     * action leaves no visibility from the earlier result. This branch hides both the reference
     * rows and the support rows.
     */
    public final void bindDeclined(StyleService profile) {
        profile.getRef("apply", "declined", "headerTitle").applyText(headerTitle);
        profile.getRef("apply", "declined", "informationTitle").applyText(infoTitle);
        profile.getRef("apply", "declined", "continueButton").applyButtonPrimary(ctaButton);

        referenceLabel.setVisibility(View.GONE);
        referenceNum.setVisibility(View.GONE);
        supportTitle.setVisibility(View.GONE);
        supportSubtitle.setVisibility(View.GONE);
        supportButton.setVisibility(View.GONE);
    }

    /**
     * FRAUD and APPROVAL read fixed constants. APPROVAL takes the plcc constant when the product
     * type equals plcc in any case, and the dualCard constant otherwise; because equalsIgnoreCase
     * is called on the literal, a null product type also gives dualCard. Other actions use the
     * customerService constant, and fall back to the approval data's phone only when that constant
     * is null or empty. For example, a REFERRED response with no customerService entry uses the
     * approval data's number.
     */
    public final String phoneNumberFor(StyleService profile, SypiResponse response) {
        switch (response.getAction()) {
            case FRAUD:
                return profile.getConfigReader().getValue("constants", "phoneNumber", "fraud");
            case APPROVAL:
                if ("plcc".equalsIgnoreCase(response.getProductType()))
                    return profile.getConfigReader().getValue("constants", "phoneNumber", "plcc");

                return profile.getConfigReader().getValue("constants", "phoneNumber", "dualCard");
            default:
                String number = profile.getConfigReader().getValue("constants", "phoneNumber", "customerService");
                if (!TextUtils.isEmpty(number)) {
                    return number;
                }

                return response.getApprovalData().getPhoneNumber();
        }
    }

    /**
     * Shows the support title, subtitle and button with the fraud texts, and keeps the reference
     * rows hidden.
     */
    public final void bindFraud(StyleService profile, SypiResponse response) {
        profile.getRef("apply", "fraud", "headerTitle").applyText(headerTitle);
        profile.getRef("apply", "fraud", "informationTitle").applyText(infoTitle);
        profile.getRef("apply", "fraud", "continueButton").applyButtonPrimary(ctaButton);
        profile.getRef("apply", "fraud", "supportTitle").applyText(supportTitle);
        profile.getRef("apply", "fraud", "supportSubtitle").applyText(supportSubtitle);

        referenceLabel.setVisibility(View.GONE);
        referenceNum.setVisibility(View.GONE);
        supportTitle.setVisibility(View.VISIBLE);
        supportSubtitle.setVisibility(View.VISIBLE);
        supportButton.setVisibility(View.VISIBLE);
    }

    public final void bindReferred(StyleService profile, SypiResponse response) {
        profile.getRef("apply", "referred", "headerTitle").applyText(headerTitle);
        profile.getRef("apply", "referred", "informationTitle").applyText(infoTitle);
        profile.getRef("apply", "referred", "continueButton").applyButtonPrimary(ctaButton);
        profile.getRef("apply", "referred", "reference").applyText(referenceLabel);
        profile.getRef("apply", "referred", "supportTitle").applyText(supportTitle);
        profile.getRef("apply", "referred", "supportSubtitle").applyText(supportSubtitle);

        // The reference number is plain data from the response, not a profile ref, and only this
        // branch shows it.
        referenceNum.setText(response.getApprovalData().getReferenceNumber());
        referenceLabel.setVisibility(View.VISIBLE);
        referenceNum.setVisibility(View.VISIBLE);
        supportTitle.setVisibility(View.VISIBLE);
        supportSubtitle.setVisibility(View.VISIBLE);
        supportButton.setVisibility(View.VISIBLE);
    }
}
