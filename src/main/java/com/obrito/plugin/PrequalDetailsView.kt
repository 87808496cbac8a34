/*
 * Builds a scrolling prequalification form that collects date of birth, income, email, an optional
 * associate ID and a paper or electronic statement choice, styles it from a StyleService, and
 * reports to a PrequalDetailsController. The constructor inflates the layout and looks up every
 * view. bindPrequalSection must then run once to load error texts and regexes and to attach
 * watchers, and setControlListener should come before it so the initial statement choice reaches
 * the controller. Each edit or focus change re-runs validation and recomputes whether btnContinue
 * is enabled. populateForm and collectFormData convert the date of birth between the stored and
 * on-screen formats, and Continue hands the collected FormData to the controller.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.widget.ToggleChip
import com.obrito.plugin.widget.edittext.SyfEditText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * The companion handlers accept parameters such as radioGroup and view that they never read, and
 * this annotation silences the warnings for them.
 */
@Suppress("UNUSED_PARAMETER")
class PrequalDetailsView(context: Context) : NestedScrollView(context) {

    lateinit var btnContinue: AppCompatButton
    /**
     * Date format used inside FormData; populateForm parses with it and collectFormData formats
     * with it.
     */
    private val storedDateFormat = SimpleDateFormat(AppUtils.compactDateFormat, Locale.US)
    /**
     * Date format typed into and shown in dobInput; it is set non-lenient before parsing, so an
     * impossible date such as month 13 fails instead of rolling over into the next year.
     */
    private val inputDateFormat = SimpleDateFormat(AppUtils.shortDateFormat, Locale.US)
    lateinit var dobInput: SyfEditText
    lateinit var genericErrorMessage: String
    lateinit var dobErrorMessage: String
    lateinit var dobRegexPattern: Pattern
    lateinit var emailInput: SyfEditText
    lateinit var associateIdInput: SyfEditText
    lateinit var headerTitle: TextView
    lateinit var disclosureLinkText: TextView
    lateinit var disclosureOne: TextView
    lateinit var disclosureTwo: TextView
    lateinit var disclosureThree: TextView
    /**
     * Set by bindDisclaimers when the configured electronic disclaimer text is non-empty;
     * showElectronicDisclaimer does nothing while it is false.
     */
    var electronicDisclaimerOn = false
    /**
     * Paper counterpart of electronicDisclaimerOn, and it gates showPaperDisclaimer the same way.
     */
    var paperDisclaimerOn = false
    lateinit var papaerDisclaimer: ViewGroup
    lateinit var papaerLabel: TextView
    lateinit var electronicDisclaimer: ViewGroup
    lateinit var electronicLabel: TextView
    lateinit var incomeInput: SyfEditText
    lateinit var incomeErrorMessage: String
    lateinit var incomeRegex: String
    lateinit var incomeDisclaimer: TextView
    lateinit var statementButtons: RadioGroup
    /**
     * Holds the fields that are not on screen between populateForm and collectFormData, and
     * collectFormData overwrites only the fields it reads from the inputs.
     */
    private var prefillData = FormData()
    var control: PrequalDetailsController? = null

    /**
     * Span placed over the consent link words in disclosureLinkText; a tap is forwarded to the
     * controller, if one is set.
     */
    private val disclosureLinkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            control?.onConsentClick()
        }

        // Turns off the default link underline, so only the colour passed to applyClickableSpan
        // marks the link.
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    lateinit var statementOptions: ViewGroup

    init {
        // Match-parent size together with isFillViewport lets the inflated content stretch to the
        // full height when it is shorter than the screen.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        isFillViewport = true
        // attachToRoot is true, so the layout's views become children of this scroll view and
        // findViews can find them right away.
        LayoutInflater.from(context).inflate(R.layout.sypi_prequal_details, this, true)
        findViews()
    }

    fun bindPrequalSection(ss: StyleService) {
        val blueprint = ss.palette
        blueprint.setPageBackground(this)


        // headers
        ss.getRef("apply", "payfone", "details", "headerTitle").applyBaseStyle(
            headerTitle
        )

        ss.getRef("apply", "prequal", "ecomDisclosureOne").applyBaseStyle(
            disclosureOne
        )

        // The same ref gives both the full sentence (value) and the words to make clickable (key).
        val consentLinkAssembly = ss.getRef("apply", "prequal", "ecomDisclosureLinkText")
        val consentLinkText = ss.getRef("apply", "prequal", "ecomDisclosureLinkText").value
        val clickableText = ss.getRef("apply", "prequal", "ecomDisclosureLinkText").key
        // The key must appear inside the value; for example, a key found at index 10 with length 8
        // gives a clickable range of 10 to 18.
        val linkStart = consentLinkText.indexOf(clickableText)
        val linkEnd = linkStart + clickableText.length

        // The base style is applied before the span, because the span is added on top of the text
        // that styling sets.
        consentLinkAssembly.applyBaseStyle(
            disclosureLinkText
        )

        StyleService.applyClickableSpan(
            disclosureLinkText,
            linkStart,
            linkEnd,
            ss.palette.linkColor(),
            disclosureLinkSpan
        )

        // Bolded for Ecom
        val disclosureTwoDisplay = ss.getRef("apply", "prequal", "ecomDisclosureTwoAttributeText").value
        // Bolds the first key.length characters, which assumes the value begins with the key; for
        // example, a key of length 5 bolds characters 0 to 4.
        val boldedAttribute = ss.getRef("apply", "prequal", "ecomDisclosureTwoAttributeText").key
        val spannableString = SpannableString(disclosureTwoDisplay)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, boldedAttribute.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        disclosureTwo.text = spannableString
        ss.palette.styleOnBackgroundText(disclosureTwo)

        // Disclaimer 3
        val placeHoldersValue = DisclosureTextFormatter.format(ss)
        // The same text is used as the content description, so screen readers read the formatted
        // disclosure.
        disclosureThree.text = placeHoldersValue
        disclosureThree.contentDescription = placeHoldersValue

        ss.palette.setBackgroundTint(disclosureThree, "onBackground")



        // The lateinit messages and patterns set from here on are read by the watchers and
        // validators, so none of them may run before this method.
        genericErrorMessage = ss.configReader.getStringAt("constants", "genericError")
        dobErrorMessage = ss.getRef("apply", "payfone", "details", "dobError").value

        dobRegexPattern = Pattern.compile(ss.configReader.getStringAt("validation", "dob", "regex"))

        ss.getRef("apply", "payfone", "details", "dobPlaceholder").applyEditStyle(
            dobInput
        )

        // Validation with error display runs only when focus leaves the field, so a half-typed
        // date shows no pattern error.
        dobInput.setOnFocusChangeListener { v, hasFocus -> onDobFocusChanged(this, v, hasFocus) }

        // Re-evaluates the Continue button on every edit; see DobTextWatcher.
        dobInput.addTextWatcher(DobTextWatcher())

        incomeErrorMessage = ss.getRef("apply", "payfone", "details", "incomeError").value
        incomeRegex = ss.configReader.getStringAt("validation", "income", "regex")

        ss.getRef("apply", "payfone", "details", "incomePlaceholder").applyEditStyle(
            incomeInput
        )

        // Attached before IncomeTextWatcher is added.
        IncomeInputFormatter.attach(incomeInput, ss)

        incomeInput.addTextWatcher(IncomeTextWatcher())
        // Shows the income disclaimer while the field has focus and validates when focus leaves.
        incomeInput.setOnFocusChangeListener { v, b -> onIncomeFocusChanged(this, v, b) }

        ss.getRef("apply", "form", "incomeDisclaimer").applyQuaternaryStyle(
            incomeDisclaimer
        )
        blueprint.setQuaternaryBackground(incomeDisclaimer)

        ss.getRef("apply", "payfone", "details", "emailPlaceholder").applyEditStyle(
            emailInput
        )

        // The email validator gets an empty first argument, the configured error text and the
        // configured regex; isFormValid later asks it for isValid().
        emailInput.createValidator(
            "",
            ss.getRef("apply", "payfone", "details", "emailError").value,
            ss.configReader.getStringAt("validation", "email", "regex")
        )

        emailInput.addTextWatcher(EmailTextWatcher())

        // The associate ID field appears only when this config flag is true, and its default is
        // false.
        if(ss.configReader.getBoolean("applyFormAssociateIdField", false)) {
            // show associate id input
            ss.getRef("apply", "payfone", "details", "associateId")
                .applyEditStyle(associateIdInput)
            ss.configReader.applyMaxLength("associateId", associateIdInput)
            associateIdInput.createValidator(
                "",
                ss.getRef("apply", "payfone", "details", "associateIdError").value,
                ss.configReader.getStringAt("validation", "associateId", "regex")
            )
            associateIdInput.visibility = VISIBLE
        }
        else {
            // hide associate id input
            associateIdInput.visibility = GONE
        }

        // Added whether or not the field is shown, so that edits to it also recompute the Continue
        // button through the shared watcher.
        associateIdInput.addTextWatcher(EmailTextWatcher())


        bindStatementSection(ss)

        bindDisclaimers(ss)

        // If a statement option is already checked after binding, the controller is told now,
        // because the checked-change listener fires only on later changes.
        getElectronicSelected()?.let {
            control?.onStatementPreferenceChanged(it)
        }

        ss.getRef("apply", "prequal", "detail", "continueButton")
            .applyButtonTertiary(btnContinue)

        btnContinue.setOnClickListener { v -> onContinueClicked(this, v) }
        // Sets the button's starting state from whatever the inputs already contain, such as text
        // placed by an earlier populateForm.
        btnContinue.isEnabled = isFormValid()
    }

    /**
     * Gathers the current inputs into prefillData and returns that same object, so fields set by
     * populateForm but not shown on screen are kept.
     */
    fun collectFormData(): FormData {
        prefillData.emailAddress = emailInput.text.toString()
        prefillData.setIncome(incomeInput.text.toString())
        prefillData.setAssociateId(associateIdInput.text.toString())
        // If the DOB does not parse under inputDateFormat, the exception is swallowed and the
        // earlier date of birth in prefillData stays as it was.
        try {
            inputDateFormat.isLenient = false
            val date = inputDateFormat.parse(dobInput.text.toString())
            if (date != null) {
                prefillData.setDateOfBirth(storedDateFormat.format(date))
            }
        } catch (_: Throwable) {

        }
        // Null when no option is checked, true for electronic and false for paper.
        prefillData.setPaperless(getElectronicSelected())
        return prefillData
    }

    /**
     * Runs from init; every lateinit view must be found here, or the first access to it throws.
     */
    fun findViews() {
        statementOptions = findViewById<ViewGroup>(R.id.statementOptions)
        statementButtons = statementOptions.findViewById(R.id.optionGroup)
        electronicDisclaimer = findViewById<ViewGroup>(R.id.electronicDisclaimer)
        // Both disclaimer containers use the same child id, label, so each label is looked up
        // inside its own container.
        electronicLabel = electronicDisclaimer.findViewById(R.id.label)
        papaerDisclaimer = findViewById<ViewGroup>(R.id.papaerDisclaimer)
        papaerLabel = papaerDisclaimer.findViewById(R.id.label)

        headerTitle = findViewById(R.id.tvHeaderTitle)
        dobInput = findViewById(R.id.etDob)
        emailInput = findViewById(R.id.etEmailAddr)
        incomeInput = findViewById(R.id.etIncome)
        associateIdInput = findViewById(R.id.etAssociateId)
        btnContinue = findViewById(R.id.btnContinue)
        disclosureOne = findViewById(R.id.disclosureOne)
        disclosureLinkText = findViewById(R.id.disclosureLinkText)
        disclosureTwo = findViewById(R.id.disclosureTwo)
        disclosureThree = findViewById(R.id.disclosureThree)
        incomeDisclaimer = findViewById(R.id.tvIncomeDisclaimer)
    }

    /**
     * Each disclaimer is turned on only when its configured text is non-empty. Electronic is made
     * visible at once, while paper is only styled and waits for showPaperDisclaimer.
     */
    fun bindDisclaimers(ss: StyleService) {

        val electronicDisclaimerAssembly = ss.getRef("apply", "options", "electronicDisclaimer")
        electronicDisclaimerOn = !TextUtils.isEmpty(electronicDisclaimerAssembly.value)
        if (electronicDisclaimerOn) {
            ss.palette.setQuaternaryBackground(electronicDisclaimer)
            electronicDisclaimerAssembly.applyQuaternaryStyle(electronicLabel)
            electronicDisclaimer.visibility = VISIBLE
        }
        val paperDisclaimerAssembly = ss.getRef("apply", "options", "paperDisclaimer")
        paperDisclaimerOn = !TextUtils.isEmpty(paperDisclaimerAssembly.value)
        if (paperDisclaimerOn) {
            ss.palette.setQuaternaryBackground(papaerDisclaimer)
            paperDisclaimerAssembly.applyQuaternaryStyle(papaerLabel)
        }
    }

    /**
     * Styles the statement card and wires the two toggle chips inside the RadioGroup, whose
     * checked changes go to onStatementChanged.
     */
    fun bindStatementSection(ss: StyleService) {
        ss.palette.setSurfaceBackground(statementOptions)

        // title / label
        val statementTitle = statementOptions.findViewById<TextView>(R.id.tvStatementTitle)
        // The built title is used for both the text and the content description, so screen readers
        // read it the same way.
        ChoiceTitleFormatter().buildChoiceTitle(ss).apply {
            statementTitle.text = this
            statementTitle.contentDescription = this
        }
        ss.palette.styleOnSurfaceText(statementTitle)

        // subtitle
        val statementSubtitle = statementOptions.findViewById<TextView>(R.id.tvStatementBody)
        ss.getRef("apply", "options", "statementChoiceSubtitle").apply {
            applyText(statementSubtitle)
        }

        // Electronic / paper buttons
        val electronic = statementOptions.findViewById<ToggleChip>(R.id.optElectronic)
        val paper = statementOptions.findViewById<ToggleChip>(R.id.optPaper)
        ss.getRef("apply", "options", "electronicOption").apply {
            applyChip(electronic)
        }
        ss.getRef("apply", "options", "paperOption").apply {
            applyChip(paper)
        }

        // Gives the chips a button role for accessibility services.
        AppUtils.setAccessibilityButtonRole(electronic)
        AppUtils.setAccessibilityButtonRole(paper)

        statementButtons.setOnCheckedChangeListener {
                radioGroup, id -> onStatementChanged(this, radioGroup, id)
        }
    }

    fun setControlListener(control: PrequalDetailsController?) {
        this.control = control
    }

    /**
     * Starts from a new FormData made from v and fills the inputs from it. The stored DOB is
     * reformatted for display, and it is left blank if it does not parse.
     */
    fun populateForm(v: FormData) {
        prefillData = FormData(v)
        emailInput.setText(prefillData.emailAddress)
        incomeInput.setText(prefillData.getIncome())
        associateIdInput.setText(prefillData.getAssociateId())
        try {
            // For example, a stored date parsed with storedDateFormat is written back with
            // inputDateFormat, the format the DOB mask and regex expect.
            val date = storedDateFormat.parse(prefillData.getDateOfBirth())
            if (date != null) {
                dobInput.setText(inputDateFormat.format(date))
            }
        } catch (_: Throwable) {
            // Do nothing
        }
    }

    /**
     * Lets the date mask in DateMaskWatcher change the text first, then recomputes the button
     * state from the masked text.
     */
    inner class DobTextWatcher : DateMaskWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            btnContinue.isEnabled = isFormValid()
        }
    }

    /**
     * Open so that IncomeTextWatcher can reuse its button update.
     */
    open inner class EmailTextWatcher : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            btnContinue.isEnabled = isFormValid()
        }
    }

    /**
     * The super call recomputes the button, which already validates income inside isFormValid, and
     * the extra validateIncome call sets the field error even when an earlier DOB check stops
     * isFormValid.
     */
    inner class IncomeTextWatcher : EmailTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            super.afterTextChanged(s)
            validateIncome()
        }

    }

    companion object {
        /**
         * The paper branch covers every id other than optElectronic, and the controller receives
         * true only for electronic.
         */
        fun onStatementChanged(prequalView: PrequalDetailsView, radioGroup: RadioGroup, id: Int) {
            val electronic = id == R.id.optElectronic
            if (electronic) {
                prequalView.showElectronicDisclaimer()
            } else {
                prequalView.showPaperDisclaimer()
            }
            prequalView.control?.let {
                it.onStatementPreferenceChanged(electronic)
            }
        }

        fun onDobFocusChanged(prequalView: PrequalDetailsView, view: View, hasFocus: Boolean) {
            if (!hasFocus) {
                prequalView.validateDob(true)
            }
        }

        /**
         * The income disclaimer is visible only while the income field has focus.
         */
        fun onIncomeFocusChanged(prequalView: PrequalDetailsView, view: View, hasFocus: Boolean) {
            if (hasFocus) {
                prequalView.incomeDisclaimer.visibility = VISIBLE

            } else {
                prequalView.incomeDisclaimer.visibility = GONE
                prequalView.validateIncome()
            }
        }

        /**
         * Form data is collected only when a controller is attached; with none, the click does
         * nothing.
         */
        fun onContinueClicked(prequalView: PrequalDetailsView, view: View) {
            prequalView.control?.let {
                val cleanData = prequalView.collectFormData()
                it.onContinue(cleanData)
            }
        }
    }

    /**
     * Checks the pattern first, then the date. A pattern failure sets dobErrorMessage only on
     * focus loss, so typing is not interrupted. A well-formed date that fails
     * DateUtils.isAtLeast18 always sets the generic error, and a pass clears any error.
     */
    fun validateDob(focusLoss: Boolean = false): Boolean {
        if (!isDobPatternValid()) {
            if (focusLoss) {
                dobInput.error = dobErrorMessage
            }
            return false
        } else if (!isDobDateValid()) {
            dobInput.error = genericErrorMessage
            return false
        } else {
            dobInput.error = null
            return true
        }
    }

    /**
     * Empty text counts as invalid. matches() needs the whole string to fit the configured regex,
     * not just a part of it.
     */
    fun isDobPatternValid(): Boolean {
        val dobString = dobInput.textAsString

        if (!TextUtils.isEmpty(dobString)) {
            return dobRegexPattern.matcher(dobString).matches()
        } else {
            return false
        }
    }

    fun isDobDateValid(): Boolean {
        val date = parseDob(dobInput)
        return DateUtils.isAtLeast18(date)
    }

    /**
     * Empty input sets the income error. Otherwise dollar signs and commas are removed before
     * matching, so "$52,000" is checked as "52000". The configured regex is compiled on each call,
     * and any exception while compiling or matching shows the generic error.
     */
    fun validateIncome(): Boolean {
        if (incomeInput.text.isNullOrEmpty()) {
            incomeInput.error = incomeErrorMessage
            return false
        } else {
            try {
                val numStr = incomeInput.text.toString().replace(Regex("[$,]"), "")
                val pattern = Pattern.compile(incomeRegex)
                if (!pattern.matcher(numStr).matches()) {
                    incomeInput.error = incomeErrorMessage
                    return false
                } else {
                    incomeInput.error = null
                    return true
                }
            } catch (e: Exception) {
                incomeInput.error = genericErrorMessage
                return false
            }
        }
    }

    /**
     * Each check stops at the first failure, in the order DOB, income, email and associate ID.
     * Email is required only while visible, and associate ID may be empty but must be valid when
     * filled. Because validateDob and validateIncome set field errors, this call can change what
     * errors the user sees.
     */
    fun isFormValid(): Boolean {
        if (TextUtils.isEmpty(dobInput.text)) {
            return false
        } else if (!validateDob()) {
            return false
        } else if (TextUtils.isEmpty(incomeInput.text) || !validateIncome()) {
            return false
        } else if (emailInput.visibility == VISIBLE && TextUtils.isEmpty(emailInput.text)) {
            return false
        } else if (emailInput.visibility == VISIBLE && !emailInput.isValid()) {
            return false
        } else if (associateIdInput.visibility == VISIBLE &&
            !TextUtils.isEmpty(associateIdInput.text) &&
            !associateIdInput.isValid()) {
            return false
        } else {
            // We are valid
            return true
        }
    }

    /**
     * A null field gives the text "null", which does not parse, so the result is null, as it is
     * for any other parse failure.
     */
    fun parseDob(p0: SyfEditText?): Date? {
        try {
            inputDateFormat.isLenient = false
            return inputDateFormat.parse(p0?.text.toString())
        } catch (_: Throwable) { }
        return null
    }

    /**
     * RadioGroup reports -1 when nothing is checked, so any negative id means no choice has been
     * made yet.
     */
    fun getElectronicSelected(): Boolean? {
        val selectedButtonId = statementButtons.checkedRadioButtonId
        if (selectedButtonId < 0) {
            return null
        } else {
            return selectedButtonId == R.id.optElectronic
        }
    }

    /**
     * When the paper disclaimer is turned off, this returns early and leaves both disclaimers as
     * they were.
     */
    fun showPaperDisclaimer() {
        if (!paperDisclaimerOn) { return }
        papaerDisclaimer.visibility = VISIBLE
        electronicDisclaimer.visibility = GONE
    }

    /**
     * Mirror of showPaperDisclaimer: it shows the electronic disclaimer and hides the paper one,
     * but only when the electronic disclaimer is turned on.
     */
    fun showElectronicDisclaimer() {
        if (!electronicDisclaimerOn) { return }
        electronicDisclaimer.visibility = VISIBLE
        papaerDisclaimer.visibility = GONE
    }

}
