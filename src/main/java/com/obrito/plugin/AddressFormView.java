/*
 * Shows an editable mailing-address form and decides when its Save button may be used. The
 * constructors call initViews, which inflates the layout and wires Save and Cancel. populate must
 * then run: it styles the inputs, copies the profile into them, and calls setupValidation to build
 * validators and attach one shared text watcher and one focus listener to the four text inputs.
 * Every text or focus change reruns updateSaveButton, which enables Save only when the entries
 * differ from the profile and all pass validation. On Save the address is copied into the profile
 * and handed to the listener.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.obrito.plugin.model.UserProfile;
import com.obrito.plugin.widget.edittext.SyfEditText;

public class AddressFormView extends LinearLayout {
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus && TextUtils.isEmpty(addressLine1Input.getTextAsString())) {
                addressLine1Input.getValidator().showError(requiredFieldError);
            } else if (!hasFocus && !addressLine1Input.isValid()) {
                addressLine1Input.getValidator().showError(address1Error);
            }

            // address2 may be empty. Clear any previous error
            if (addressLine2Input.getTextAsString().isEmpty()) {
                addressLine2Input.setError(null);
            }

            // Tracking happens only when a field gains focus. focusedFieldLabel then names the
            // newly focused input, or returns an empty string.
            if (listener != null && hasFocus) {
                listener.trackAction(focusedFieldLabel());
            }

            updateSaveButton();
        }
    };

    public SyfEditText addressLine1Input;
    public SyfEditText addressLine2Input;
    public SyfEditText cityInput;
    public SyfEditText zipCodeInput;
    public StateAdapterLayout stateInput;
    public AddressEditPlugin listener;
    public UserProfile profile;

    public String address1Error;
    public String requiredFieldError;

    /**
     * Only onTextChanged does work, so Save is re-evaluated on every keystroke in any of the four
     * inputs.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSaveButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public AppCompatButton saveButton;
    public AppCompatButton cancelButton;

    public TextView zipCodeHint;

    public OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // This must be read before updateProfile overwrites the profile's zip. For
                // example, a stored "30301" and a typed "30302" give true, but reading it after
                // the copy would always give false.
                boolean cleansed = !zipCodeInput.getTextAsString().equals(profile.getZipCode());
                // The profile is updated first: saveAddress sends it from a background thread.
                updateProfile();
                listener.saveAddress(cleansed);
            }
        }

        // Only the five address values are kept. Names, email and phones are blanked and income is
        // set to 0. ProfileRequestFactory.createEditProfileRequest leaves out empty names, email
        // and a zero income, so a profile shaped this way yields only address fields there, plus
        // the phone numbers if editPhones is set.
        public final void updateProfile() {
            profile.setAddress1(addressLine1Input.getTextAsString());
            profile.setAddress2(addressLine2Input.getTextAsString());
            profile.setCity(cityInput.getTextAsString());
            profile.setState(stateInput.getSelectedState());
            profile.setZipCode(zipCodeInput.getTextAsString());

            // clear some fields
            profile.setFirstName("");
            profile.setLastName("");
            profile.setEmail("");
            profile.setMobilePhone("");
            profile.setWorkPhone("");
            profile.setHomePhone("");
            profile.setIncome(0);
        }
    };

    public OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel();
            }
        }
    };

    public AddressFormView(Context context) {
        this(context, null);
    }

    public AddressFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here, so the child views exist before any other method runs.
     */
    public AddressFormView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.sypi_edit_profile_address, this, true);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addressLine1Input = (SyfEditText) findViewById(R.id.etStreetAddress);
        addressLine2Input = (SyfEditText) findViewById(R.id.etStreetAddress2);
        cityInput = (SyfEditText) findViewById(R.id.etCity);
        zipCodeInput = (SyfEditText) findViewById(R.id.etZipCode);
        stateInput = (StateAdapterLayout) findViewById(R.id.state_adapter_layout);
        zipCodeHint = findViewById(R.id.zipCode_hint);
        saveButton = (AppCompatButton) findViewById(R.id.btnSave);
        cancelButton = (AppCompatButton) findViewById(R.id.btnCancel);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

    }

    public void setListener(AddressEditPlugin listener) {
        this.listener = listener;
    }

    /**
     * Fields are checked in a fixed order and the first focused one wins. When none of the four
     * has focus, for example while the state picker is in use, the result is an empty string.
     */
    public final String focusedFieldLabel() {
        String action = "";
        if (addressLine1Input.hasFocus()) {
            action = "tap address line 1";
        } else if (addressLine2Input.hasFocus()) {
            action = "tap address line 2";
        } else if (cityInput.hasFocus()) {
            action = "tap city";
        } else if (zipCodeInput.hasFocus()) {
            action = "tap zipcode";
        }

        return action;
    }

    /**
     * This relies on profile, which only populate sets. One differing value is enough. A null
     * profile value against an empty input also counts, since equals(null) is false. A null
     * selected state counts as a change, but isFormValid rejects it, so Save still stays disabled.
     */
    public final boolean hasChanges() {
        String line1 = addressLine1Input.getTextAsString();
        String line2 = addressLine2Input.getTextAsString();
        String city = cityInput.getTextAsString();
        String state = stateInput.getSelectedState();
        String zip = zipCodeInput.getTextAsString();

        return !line1.equals(profile.getAddress1()) || !line2.equals(profile.getAddress2()) || !city.equals(profile.getCity())
                || state == null || !state.equals(profile.getState()) || !zip.equals(profile.getZipCode());
    }

    public void updateSaveButton() {
        if (hasChanges() && isFormValid()) {
            saveButton.setEnabled(true);
        } else {
            disableSaveButton();
        }
    }

    public void disableSaveButton() {
        saveButton.setEnabled(false);
    }

    public void enableSaveButton() {
        saveButton.setEnabled(true);
    }

    public final boolean validateLine2() {
        boolean valid = addressLine2Input.isValid();
        if (valid || addressLine2Input.getTextAsString().isEmpty()) {
            addressLine2Input.setError(null); // clear error. address 2 is valid
            valid = true;
        }

        return valid;
    }

    public final boolean isFormValid() {
        return addressLine1Input.isValid() &&
                validateLine2() &&
                cityInput.isValid() &&
                zipCodeInput.isValid() &&
                stateInput.getSelectedState() != null;
    }

    public void clearAllFocus() {
        cityInput.clearFocus();
        addressLine1Input.clearFocus();
        addressLine2Input.clearFocus();
        zipCodeInput.clearFocus();
    }

    /**
     * Without a style service or palette this returns before anything is set, so profile,
     * validators and listeners all stay unset.
     */
    public void populate(StyleService styleService, UserProfile profile) {
        if (styleService == null || styleService.getPalette() == null) {
            return;
        }

        // populate fields with styles
        styleService.getRef("profile", "address", "address1Placeholder").applyEditStyle(addressLine1Input);
        styleService.getRef("profile", "address", "address2Placeholder").applyEditStyle(addressLine2Input);
        styleService.getRef("profile", "address", "cityPlaceholder").applyEditStyle(cityInput);
        styleService.getRef("profile", "address", "zipPlaceholder").applyEditStyle(zipCodeInput);
        styleService.getRef("profile", "address", "saveButton").applyButtonPrimary(saveButton);
        styleService.getRef("profile", "address", "cancelButton").applyButtonSecondary(cancelButton);

        this.profile = profile;
        // The zip hint is moved out of the input into the separate zipCodeHint label, coloured
        // from the palette.
        zipCodeInput.setHint("");
        String hint = styleService.getRef("profile", "address", "zipPlaceholder").getValue();
        zipCodeHint.setText(hint);
        zipCodeHint.setTextColor(styleService.getPalette().onBackgroundColor());

        // Only non-empty profile values are written, so a null or empty value leaves the input
        // unchanged.
        if (profile.getAddress1() != null && !profile.getAddress1().isEmpty()) {
            addressLine1Input.setText(profile.getAddress1());
        }
        if (profile.getAddress2() != null && !profile.getAddress2().isEmpty()) {
            addressLine2Input.setText(profile.getAddress2());
        }
        if (profile.getCity() != null && !profile.getCity().isEmpty()) {
            cityInput.setText(profile.getCity());
        }
        String zipCode = profile.getZipCode();
        if (zipCode != null && !zipCode.isEmpty()) {
            zipCodeInput.setText(zipCode);
            zipCodeInput.setContentDescription(ViewUtils.spaceCharacters(zipCode));
        }

        stateInput.setup(styleService, profile);
        // Picking a state is tracked as "tap state". The callback reads listener, which
        // setListener supplies.
        stateInput.setOnItemSelectedCallback(() -> {
            listener.trackAction("tap state");
            return null;
        });

        // Validation runs last, so the watcher and focus listener are attached after the setText
        // calls above, and those initial fills do not trigger updateSaveButton.
        setupValidation(styleService);
    }

    /**
     * Messages come from style references and regexes and lengths from the config reader. City
     * gets a regex but no length cap. The fields address1Error and requiredFieldError are kept for
     * the focus listener.
     */
    public final void setupValidation(StyleService styleService) {
        address1Error = styleService.getRef("profile", "address", "address1Error").getValue();
        String address2Error = address1Error; // use same error message for address 2
        String cityError = styleService.getRef("profile", "address", "cityError").getValue();
        String zipCodeError = styleService.getRef("profile", "address", "zipError").getValue();

        requiredFieldError = styleService.getRef("profile", "address", "requiredFieldError").getValue();

        String addressRegex = styleService.getConfigReader().getString("validation", "address1", "regex");
        String address2Regex = styleService.getConfigReader().getString("validation", "address2", "regex");
        String cityRegex = styleService.getConfigReader().getString("validation", "city", "regex");
        String zipRegex = styleService.getConfigReader().getString("validation", "zipCode", "regex");

        int address1Length = styleService.getConfigReader().getInt("validation", "address1", "maxCharacters");
        int address2Length = styleService.getConfigReader().getInt("validation", "address2", "maxCharacters");
        int zipCodeLength = styleService.getConfigReader().getInt("validation", "zipCode", "maxCharacters");

        addressLine1Input.createBasicValidator(address1Error, addressRegex);
        addressLine1Input.setInputLength(address1Length);

        addressLine2Input.createBasicValidator(address1Error, address2Regex);
        addressLine2Input.setInputLength(address2Length);
        // A line-2 error is shown at once only if that input already has focus and fails its new
        // validator.
        if (addressLine2Input.hasFocus() && !addressLine2Input.isValid()) {
            addressLine2Input.setError(address2Error);
        }

        cityInput.createBasicValidator(cityError, cityRegex);

        zipCodeInput.createBasicValidator(zipCodeError, zipRegex);
        zipCodeInput.setInputLength(zipCodeLength);

        // One watcher instance is shared, so any of the four inputs triggers the same Save
        // re-evaluation.
        addressLine1Input.addTextWatcher(textWatcher);
        addressLine2Input.addTextWatcher(textWatcher);
        cityInput.addTextWatcher(textWatcher);
        zipCodeInput.addTextWatcher(textWatcher);

        addressLine1Input.setOnFocusChangeListener(focusListener);
        addressLine2Input.setOnFocusChangeListener(focusListener);
        cityInput.setOnFocusChangeListener(focusListener);
        zipCodeInput.setOnFocusChangeListener(focusListener);
    }
}
