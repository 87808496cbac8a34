/*
 * Shows agreement text in a bottom sheet sized to a fixed dimension and colored by the plug-in's
 * palette. newInstance packs the text and its accessibility description into the fragment
 * arguments. onCreateView inflates the layout, fills the text from those arguments and styles it
 * through attachViews. onStart then sets the sheet's peek height to the same dimension, so the
 * sheet opens at that height.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ApplyDiscountAgreementDialog extends BottomSheetDialogFragment {

    public NestedScrollView scrollContainer;
    public TextView         agreementText;

    @Override
    public void onStart()
    {
        super.onStart();

        // The behavior is only adjusted when the dialog is a BottomSheetDialog; any other dialog
        // keeps its default sizing.
        final Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog)
        {
            final int height = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
            BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
            BottomSheetBehavior<FrameLayout> behavior = sheetDialog.getBehavior();
            behavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            behavior.setPeekHeight(height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sypi_apply_discount_agreement, container, false);

        final int height = getResources().getDimensionPixelSize(R.dimen.sypi_discount_agreement_dialog_height);
        // The root view gets full width and the same fixed height used for the peek height, so the
        // inflated content and the open sheet match.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                               height);
        view.setLayoutParams(layoutParams);

        scrollContainer = view.findViewById(R.id.container);

        final Bundle args = getArguments();
        // Without arguments the text view is never looked up, and agreementText stays null.
        if (args != null)
        {
            agreementText = view.findViewById(R.id.tvAgreement);
            agreementText.setText(args.getCharSequence(TEXT_KEY));
            agreementText.setContentDescription(args.getCharSequence(ACCESSIBILITY_KEY));
        }

        // Styling uses the shared PlugInManager's profile-flow style service rather than anything
        // passed to the fragment.
        final PlugInManager plugInManager = PlugInManager.getInstance();
        final StyleService styler = plugInManager.getProfileFlow();
        attachViews(styler);

        return view;
    }

    public final void attachViews(StyleService style)
    {
        final PaletteStyler palette = style.getPalette();
        palette.styleOnSurfaceText(agreementText);
        palette.setSurfaceBackground(scrollContainer);
    }

    private static final String TEXT_KEY          = "TEXT_KEY";
    private static final String ACCESSIBILITY_KEY = "ACCESSIBILITY_KEY";

    /**
     * Storing the texts in arguments rather than fields lets them survive the framework recreating
     * the fragment.
     */
    public static ApplyDiscountAgreementDialog newInstance(CharSequence agreementText, CharSequence agreementAccessibility)
    {
        Bundle args = new Bundle();
        args.putCharSequence(TEXT_KEY, agreementText);
        args.putCharSequence(ACCESSIBILITY_KEY, agreementAccessibility);

        ApplyDiscountAgreementDialog fragment = new ApplyDiscountAgreementDialog();
        fragment.setArguments(args);
        return fragment;
    }
}
