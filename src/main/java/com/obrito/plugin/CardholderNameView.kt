/*
 * Shows one cardholder as a selectable card with a name, a membership number, a radio button and a
 * date of birth field that starts hidden. The host calls bind for the data and bindStyle for
 * styling and date validation. bindStyle also attaches the text watchers, so date validity is
 * reported only after it has run. Selection and date validity both go out through the single
 * listener, and each event passes this view so a host holding several cards can tell them apart.
 * reset returns the card to unselected, with an empty, hidden date field.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import com.obrito.plugin.widget.edittext.DateValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class CardholderNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr) {

    /**
     * Set only by bind; reading either name before bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var firstName: String
    lateinit var lastName: String
    val tvCardholderName: TextView
    val tvMembershipNumber: TextView
    val radioButton: AppCompatRadioButton
    val etDate: SyfEditText
    private val textWatcher = DateTextWatcher()
    /**
     * Receives selection and date validity events; while it is null those events are dropped.
     */
    var listener: CardholderListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_member_add_auth_user_item, this, true)
        val flMarginLayout = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT)
        // Sixteen dp are converted to pixels, so the gap between stacked cards is the same on
        // every screen density.
        flMarginLayout.bottomMargin = WebViewUtils.dpToPixels(16F).toInt()
        layoutParams = flMarginLayout
        useCompatPadding = true
        tvCardholderName = findViewById(R.id.tvCardholderName)
        tvMembershipNumber = findViewById(R.id.tvMemberNumber)
        radioButton = findViewById(R.id.radioButton)
        radioButton.setOnCheckedChangeListener(this::onRadioCheckedChanged)
        etDate = findViewById(R.id.etDate)
        // the date of birth field is only shown once it is requested
        etDate.visibility = GONE
    }

    fun showDateField() {
        etDate.visibility = VISIBLE
    }

    fun bind(firstName: String, lastName: String, membershipNumber: String, styleModel: StyleService) {
        this.firstName = firstName
        this.lastName = lastName
        tvCardholderName.text = (firstName + " " + lastName)
        // The number is appended after any text the layout already puts in this view, rather than
        // replacing it.
        tvMembershipNumber.append(membershipNumber)

        // Built from the configured membership number label, a space, and then the number as
        // returned by spaceCharacters.
        val contentDescription = StringBuilder()
                .append(styleModel.getRef("authorizedUsers", "addCardholder",
                        "member", "membershipNumber").value)
                .append(" ")
                .append(styleModel.palette.spaceCharacters(membershipNumber))
                .toString()
        tvMembershipNumber.setContentDescription(contentDescription);
        // The radio button's description starts with the full name and a comma, followed by the
        // same label and number.
        radioButton.setContentDescription(firstName + " " + lastName + ", " + contentDescription)
    }

    fun bindStyle(styleModel: StyleService) {
        val styler = styleModel.palette
        styler.setSurfaceBackground(this)
        styler.styleOnSurfaceText(tvCardholderName)
        styler.styleCheckbox(radioButton)
        styleModel.getRef("authorizedUsers", "addCardholder", "dateOfBirth").applyEditStyle(etDate)
        styleModel.getRef("authorizedUsers", "addCardholder",
                "member", "membershipNumber")
                .applyText(tvMembershipNumber)
        setFormValidator(styleModel)
    }

    private fun setFormValidator(styleModel: StyleService) {
        val regex = styleModel.configReader.findString("validation", "dob", "regex")
        val maxCharacters = styleModel.configReader.findInt("validation", "dob", "maxCharacters")
        val errorMessage1 = styleModel.configReader.findString("constants", "genericError")
        val helper = styleModel.getRef("authorizedUsers", "addCardholder", "dateOfBirthHelper")
        val (errorMessage2, tooltipText) = Pair(helper.value, helper.accessibilityLabel)
        // The generic error and the helper text are joined with two spaces and a newline. For
        // example, "Error" and "Use MM/DD/YYYY" give "Error  \nUse MM/DD/YYYY". The helper text
        // alone is also passed to the validator as a separate message.
        val errorMessage = "$errorMessage1  \n$errorMessage2"
        etDate.validator = DateValidator(etDate, errorMessage2, errorMessage, regex, false)
        etDate.setInputLength(maxCharacters)
        etDate.addTextWatcher(DateMaskWatcher())
        etDate.addTextWatcher(textWatcher)
        etDate.setTooltipText(tooltipText);
    }

    // re-reports the date validity to the listener on every edit
    private inner class DateTextWatcher : SimpleTextWatcher() {
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            notifyDateValidity()
        }
    }

    /**
     * Can be called directly to push the current validity, not only from the text watcher.
     */
    fun notifyDateValidity() {
        listener?.onDateValidityChanged(this, etDate.isValid)
    }

    /**
     * Only a check is reported; unchecking, including the one done by reset, sends nothing to the
     * listener.
     */
    private fun onRadioCheckedChanged(compoundButton: CompoundButton?, value: Boolean) {
        if (value) {
            listener?.onCardSelected(this)
        }
    }

    fun reset() {
        radioButton.isChecked = false
        etDate.visibility = GONE
        etDate.setText("")
    }

    interface CardholderListener {
        fun onCardSelected(view: CardholderNameView)
        fun onDateValidityChanged(view: CardholderNameView, isValid: Boolean)
    }
}
