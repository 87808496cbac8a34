/*
 * A form that verifies the user with one of two field pairs, SSN last four plus ZIP, or CVV plus
 * date of birth. The constructor inflates the layout, finds the fields and buttons, and attaches
 * watchers that re-check validity on every edit. bind, called afterwards with texts from
 * loadTexts, styles the views, sets validators and maximum lengths from the config's "validation"
 * section, and shows only the chosen pair. isFormValid checks just that pair; its result enables
 * the submit button and gates the Enter key, and both buttons report to the VerificationPresenter.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrito.plugin.widget.edittext.DateValidator;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class VerificationView extends ConstraintLayout {
	/**
	 * Holds the refs and plain strings bind needs; loadTexts reads the CVV and DOB entries under
	 * "cvv" and the SSN and ZIP entries under "ssn".
	 */
	public static class VerificationTexts {
		public FormRef cancelButton;
		public FormRef continueButton;
		public FormRef cvvPlaceholder;
		public FormRef dobPlaceholder;
		public FormRef ssnPlaceholder;
		public FormRef zipPlaceholder;
		public FormRef headerSsnZip;
		public FormRef headerCvvDob;

		public String cvvDescription;
		public String ssnDescription;
		public String zipDescription;

		public String cvvError;
		public String ssnError;
		public String dobError;
		public String zipError;
	}

	/**
	 * Chooses which pair is shown and validated; it is false until bind sets it, so before then
	 * isFormValid checks SSN and ZIP.
	 */
	public boolean showCvvDob;

	public final VerificationPresenter listener;
	public TextView instructionsView;
	public SyfEditText zipInput;
	public SyfEditText ssnInput;
	public SyfEditText cvvInput;
	public SyfEditText dobInput;
	public AppCompatButton cancelButton;
	public AppCompatButton submitButton;

	/**
	 * Needs the views found by initViews, which the constructor runs first. The CVV, SSN and ZIP
	 * fields get validators built from a description, an error text and a configured regex, while
	 * the DOB field gets a DateValidator that also takes the placeholder text.
	 */
	public void bind(StyleService styleService, VerificationTexts texts, boolean showCvvDob) {
		this.showCvvDob = showCvvDob;

		texts.cancelButton.applyButtonSecondary(cancelButton);
		texts.continueButton.applyButtonTertiary(submitButton);

		texts.cvvPlaceholder.applyEditStyle(cvvInput);
		texts.dobPlaceholder.applyEditStyle(dobInput);
		texts.ssnPlaceholder.applyEditStyle(ssnInput);
		texts.zipPlaceholder.applyEditStyle(zipInput);

		cvvInput.setEndIconTintList(ColorStateList.valueOf(styleService.getPalette().primaryColor()));
		ssnInput.setEndIconTintList(ColorStateList.valueOf(styleService.getPalette().primaryColor()));

		cvvInput.createValidator(texts.cvvDescription, texts.cvvError, styleService.getConfigReader().getString("validation", "cvv", "regex"));
		ssnInput.createValidator(texts.ssnDescription, texts.ssnError, styleService.getConfigReader().getString("validation", "ssnLastFour", "regex"));

		dobInput.setValidator(new DateValidator(dobInput, texts.dobPlaceholder.getValue(), texts.dobError,
				styleService.getConfigReader().getString("validation", "dob", "regex")));

		zipInput.createValidator(texts.zipDescription, texts.zipError, styleService.getConfigReader().getString("validation", "zipCode", "regex"));

		FormRef headerTexts = showCvvDob ? texts.headerCvvDob : texts.headerSsnZip;
		headerTexts.applyBaseStyle(instructionsView);

		// Hidden fields use INVISIBLE rather than GONE, so they keep their space in the layout.
		zipInput.setVisibility(showCvvDob ? INVISIBLE : VISIBLE);
		ssnInput.setVisibility(showCvvDob ? INVISIBLE : VISIBLE);
		cvvInput.setVisibility(showCvvDob ? VISIBLE : INVISIBLE);
		dobInput.setVisibility(showCvvDob ? VISIBLE : INVISIBLE);
		// Only the CVV case moves focus, because initViews already focused the SSN field.
		if (showCvvDob) {
			cvvInput.getEditText().requestFocus();
		}

		// Maximum lengths are taken as configured, with no fallback in this method.
		int zipMaxChar = styleService.getConfigReader().getInt("validation", "zipCode", "maxCharacters");
		int ssnMaxChar = styleService.getConfigReader().getInt("validation", "ssnLastFour", "maxCharacters");
		int ccvMaxChar = styleService.getConfigReader().getInt("validation", "cvv", "maxCharacters");
		int dobMaxChar = styleService.getConfigReader().getInt("validation", "dob", "maxCharacters");

		zipInput.setInputLength(zipMaxChar);
		ssnInput.setInputLength(ssnMaxChar);
		cvvInput.setInputLength(ccvMaxChar);
		dobInput.setInputLength(dobMaxChar);
	}

	public VerificationView(Context context, VerificationPresenter listener) {
		super(context);
		this.listener = listener;
		initViews(context);
	}

	public SyfEditText getCvvInput() {
		return cvvInput;
	}

	public SyfEditText getDobInput() {
		return dobInput;
	}

	public SyfEditText getZipInput() {
		return zipInput;
	}

	public SyfEditText getSsnInput() {
		return ssnInput;
	}

	/**
	 * Fires once per Enter press, on key-up and not when the event is cancelled; an invalid form
	 * returns false so the key passes on. It is attached only to the DOB and ZIP fields, the
	 * second field of each pair.
	 */
	public final OnKeyListener enterKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && listener != null && !event.isCanceled()) {
				if (isFormValid()) {
					AppUtils.hideKeyboard();
					listener.onContinue();
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * With &&, the second field of the pair is checked only when the first one is valid.
	 */
	public final boolean isFormValid() {
		if (showCvvDob) {
			return dobInput.isValid() && cvvInput.isValid();
		}
		return ssnInput.isValid() && zipInput.isValid();
	}

	/**
	 * Any edit in any of the four fields re-evaluates the whole form to enable or disable submit.
	 */
	public TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
		}

		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			submitButton.setEnabled(isFormValid());
		}
	};

	/**
	 * Lets DateMaskWatcher apply its date mask first, then re-checks whether submit should be
	 * enabled.
	 */
	public class DobWatcher extends DateMaskWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// check submitButton enablement
			submitButton.setEnabled(isFormValid());
		}
	}


	public final void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.sypi_verification2, this, true);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		// 16dp of horizontal padding, converted to pixels.
		int dp16px = (int) WebViewUtils.dpToPixels(16f);
		setPadding(dp16px, 0, dp16px, 0);

		instructionsView = findViewById(R.id.tvVerificationInstructions);
		zipInput = findViewById(R.id.zipCodeInput);
		ssnInput = findViewById(R.id.ssnInput);
		cvvInput = findViewById(R.id.cvvInput);
		dobInput = findViewById(R.id.dobInput);

		cancelButton = findViewById(R.id.btnCancel);
		submitButton = findViewById(R.id.btnSubmit);

		dobInput.setOnKeyListener(enterKeyListener);
		zipInput.setOnKeyListener(enterKeyListener);

		// Submit stays disabled until a watcher sees a valid pair; the click handler below does
		// not re-check validity itself.
		submitButton.setEnabled(false);

		cvvInput.addTextWatcher(inputWatcher);
		dobInput.addTextWatcher(inputWatcher);
		zipInput.addTextWatcher(inputWatcher);
		ssnInput.addTextWatcher(inputWatcher);

		cancelButton.setOnClickListener(view -> listener.onCancel());

		submitButton.setOnClickListener(view -> listener.onContinue());

		dobInput.addTextWatcher(new DobWatcher());

		// Runs during construction, before bind sets the mode, so focus starts on the SSN field;
		// bind moves it to the CVV field when that pair is shown.
		AppUtils.focusAndShowKeyboard(ssnInput.getEditText());
	}

	/**
	 * Descriptions and error texts are read once as plain strings, while the placeholders, buttons
	 * and headers stay as refs that bind applies to views.
	 */
	public static VerificationTexts loadTexts(StyleService styleService) {
		VerificationTexts texts = new VerificationTexts();
		texts.cancelButton = styleService.getRef("verification", "cancelButton");
		texts.continueButton = styleService.getRef("verification", "continueButton");
		texts.cvvPlaceholder = styleService.getRef( "verification", "cvv", "cvvPlaceholder");
		texts.dobPlaceholder = styleService.getRef( "verification", "cvv", "dobPlaceholder");
		texts.ssnPlaceholder = styleService.getRef( "verification", "ssn", "ssnPlaceholder");
		texts.zipPlaceholder = styleService.getRef( "verification", "ssn", "zipPlaceholder");
		texts.headerSsnZip = styleService.getRef( "verification", "headerSSNZIP");
		texts.headerCvvDob = styleService.getRef( "verification", "headerCVVDOB");
		texts.cvvDescription = styleService.getRef("verification", "cvv", "cvvDescription").getValue();
		texts.ssnDescription = styleService.getRef("verification", "ssn", "ssnDescription").getValue();
		texts.zipDescription = styleService.getRef("verification", "ssn", "zipDescription").getValue();

		texts.cvvError = styleService.getRef("verification", "cvv", "cvvError").getValue();
		texts.ssnError = styleService.getRef("verification", "ssn", "ssnError").getValue();
		texts.dobError = styleService.getRef("verification", "cvv", "dobError").getValue();
		texts.zipError = styleService.getRef("verification", "ssn", "zipError").getValue();
		return texts;
	}
}
