/*
 * Inflates the enrolment layout into a scroll view that stretches its content to fill the
 * viewport, and looks up the child views once in the constructor. bind then fills the texts from
 * the goPaperless enrollmentView strings and builds one radio button per presenter option. It also
 * restores the saved selection and agreement, starts loading the disclosure and attaches the
 * listeners. The presenter holds the state: the options, the selection, the agreement flag and the
 * default option. Each radio or checkbox change is passed to the presenter first, and then
 * updateSubmit recomputes the button from the presenter's values.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;

import java.util.List;
import java.util.Map;

/**
 * Paperless statements enrolment: one radio button per delivery option, the disclosure, the
 * agreement box with its terms link and the submit button. Submit is enabled once the chosen
 * option differs from the current one and, for any electronic option, the terms are agreed.
 */
public class EStatementScreen extends NestedScrollView {

    public final EStatementPresenter presenter;
    public TextView headerView;
    public TextView descriptionView;
    public RadioGroup optionsGroup;
    public WebView disclosureView;
    public AppCompatCheckBox agreeBox;
    public TextView termsLink;
    public AppCompatButton submitButton;

    public EStatementScreen(Context context, EStatementPresenter presenter) {
        super(context);
        this.presenter = presenter;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFillViewport(true);
        // Inflating with attachToRoot true makes the layout's views children of this scroll view,
        // which the findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.sypi_estatement_enrollment, this, true);
        headerView = findViewById(R.id.tvHeader);
        descriptionView = findViewById(R.id.tvDescription);
        optionsGroup = findViewById(R.id.rgDeliveryOptions);
        disclosureView = findViewById(R.id.wvDisclosure);
        agreeBox = findViewById(R.id.cbAgree);
        termsLink = findViewById(R.id.tvTermsLink);
        submitButton = findViewById(R.id.btnSubmit);
    }

    /**
     * The disclosure is loaded from endpoint with the given headers.
     */
    public void bind(StyleService strings, String endpoint, Map<String, String> headers) {
        PaletteStyler palette = strings.getPalette();
        palette.setPageBackground(this);
        headerView.setText(text(strings, "header"));
        palette.styleOnBackgroundText(headerView);
        descriptionView.setText(text(strings, "description"));
        palette.styleOnBackgroundText(descriptionView);
        agreeBox.setText(text(strings, "agreeLabel"));
        palette.styleDefaultCheckbox(agreeBox);
        termsLink.setText(text(strings, "termsLink"));
        palette.styleLinkText(termsLink);
        submitButton.setText(text(strings, "submitButton"));

        // Clears the buttons left by an earlier bind, so binding again does not duplicate the
        // options.
        optionsGroup.removeAllViews();
        List options = presenter.getOptions();
        for (Object option : options) {
            // The list is raw, so any element that is not a StatementDelivery fails here with a
            // ClassCastException.
            StatementDelivery delivery = (StatementDelivery) option;
            RadioButton button = new RadioButton(getContext());
            // The button id comes from the delivery, so check() below and the id passed to
            // onOptionSelected refer to the same values.
            button.setId(delivery.getRadioButtonId());
            button.setText(text(strings, optionKey(delivery)));
            palette.styleCheckbox(button);
            optionsGroup.addView(button);
        }
        StatementDelivery selected = presenter.getSelectedOption();
        if (selected != null) {
            // The selection and the checkbox are restored before the listeners below are attached,
            // so on a first bind restoring them does not report back to the presenter.
            optionsGroup.check(selected.getRadioButtonId());
        }
        Boolean agreed = presenter.getAgreed();
        // A null agreement counts as not agreed.
        agreeBox.setChecked(agreed != null && agreed);

        // The disclosure loads only for a non-empty endpoint, and the headers are sent with that
        // request.
        if (endpoint != null && !endpoint.isEmpty()) {
            disclosureView.loadUrl(endpoint, headers);
        }

        optionsGroup.setOnCheckedChangeListener((group, id) -> {
            presenter.onOptionSelected(id);
            updateSubmit();
        });
        agreeBox.setOnCheckedChangeListener((box, checked) -> {
            presenter.onAgreeChanged(checked);
            updateSubmit();
        });
        termsLink.setOnClickListener(v -> presenter.openTerms());
        // Submits whatever the presenter holds as selected at tap time.
        submitButton.setOnClickListener(v -> presenter.submitEnrollment(presenter.getSelectedOption()));
        // Sets the button's starting state once the restored values are in place.
        updateSubmit();
    }

    /**
     * Any value other than PAPER and ELECTRONIC_AND_PAPER maps to the electronicOption key.
     */
    public static String optionKey(StatementDelivery delivery) {
        switch (delivery) {
            case PAPER:
                return "paperOption";
            case ELECTRONIC_AND_PAPER:
                return "paperAndElectronicOption";
            default:
                return "electronicOption";
        }
    }

    public static String text(StyleService strings, String key) {
        return strings.getRef("goPaperless", "enrollmentView", key).getValue();
    }

    public final void updateSubmit() {
        StatementDelivery selected = presenter.getSelectedOption();
        // With default PAPER and ELECTRONIC selected, the choice has changed and needs the
        // agreement, so submit is enabled only while the box is checked. Choosing PAPER over
        // another default enables it whatever the box shows. With no selection, submit stays
        // disabled.
        boolean changed = selected != null && selected != presenter.getDefaultOption();
        boolean needsAgreement = selected != StatementDelivery.PAPER;
        submitButton.setEnabled(changed && (!needsAgreement || agreeBox.isChecked()));
    }
}
