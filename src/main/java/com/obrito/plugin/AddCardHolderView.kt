/*
 * Builds a form for a cardholder's first name, last name and date of birth, inflated from a layout
 * into this scrolling container. After construction, bindStyles must be called: it styles the
 * views and then installs validators, input lengths and text watchers from the style service's
 * configuration. Every text change in the three fields re-evaluates whether the add button is
 * enabled. The add and cancel buttons report to the optional Listener.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView

import com.obrito.plugin.widget.edittext.DateValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class AddCardHolderView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : NestedScrollView(context, attrs, defStyleAttr) {

    interface Listener {
        fun onCancel()
        fun onAdd(view: AddCardHolderView)
    }

    /**
     * Null until the host assigns it, so clicks before then are dropped by the safe calls in
     * dispatchCancel and dispatchAdd.
     */
    internal var viewListener: Listener? = null
    val addCardHolderCardView: CardView
    val etFirstName: SyfEditText
    val etLastName: SyfEditText
    val tvDisclaimer: TextView
    val tvFooter: TextView
    val etDate: SyfEditText
    val btnAdd: AppCompatButton
    val btnCancel: AppCompatButton
    /**
     * One shared instance is registered on all three fields, so a change in any of them re-checks
     * the whole form.
     */
    private val textWatcher = FieldTextWatcher()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    inner class FieldTextWatcher : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            updateAddButtonState()
        }

    }

    init {
        // Attaches the inflated children to this view, so the findViewById lookups below resolve
        // within this layout.
        LayoutInflater.from(context).inflate(R.layout.sypi_add_card_holder, this, true)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isFillViewport = true
        addCardHolderCardView = findViewById<View>(R.id.addCardHolderCardView) as CardView
        etFirstName = findViewById<View>(R.id.etFirstName) as SyfEditText
        etLastName = findViewById<View>(R.id.etLastName) as SyfEditText
        etDate = findViewById<View>(R.id.etDate) as SyfEditText
        tvDisclaimer = findViewById<View>(R.id.tvDisclaimer) as TextView
        tvFooter = findViewById<View>(R.id.tvFooter) as TextView
        btnAdd = findViewById<View>(R.id.btnAddCardholder) as AppCompatButton
        btnCancel = findViewById<View>(R.id.btnCancel) as AppCompatButton
        btnAdd.setOnClickListener { v: View? -> dispatchAdd() }
        btnCancel.setOnClickListener { v: View? -> dispatchCancel() }
    }

    /**
     * Styles come from the addCardholder section under authorizedUsers. Validation is set up last,
     * so the form only starts checking input once this method has run.
     */
    fun bindStyles(ss: StyleService) {
        val styler = ss.palette
        styler.styleOnSurfaceText(tvDisclaimer)
        styler.styleOnBackgroundText(tvFooter)
        styler.setSurfaceBackground(addCardHolderCardView)
        ss.getRef("authorizedUsers", "addCardholder", "firstName").applyEditStyleSecondary(etFirstName)
        ss.getRef("authorizedUsers", "addCardholder", "lastName").applyEditStyleSecondary(etLastName)
        ss.getRef("authorizedUsers", "addCardholder", "dateOfBirth").applyEditStyleSecondary(etDate)
        ss.getRef("authorizedUsers", "addCardholder", "disclaimer").applyText(tvDisclaimer)
        ss.getRef("authorizedUsers", "addCardholder", "footer").applyBaseStyle(tvFooter)
        ss.getRef("authorizedUsers", "addCardholder", "addButton").applyButtonTertiary(btnAdd)
        ss.getRef("authorizedUsers", "addCardholder", "cancelButton").applyButtonSecondary(btnCancel)
        setFormValidator(ss)
    }

    /**
     * Limits come from config: first and last name share the alphaWithSpace regex and maximum
     * length, and the date uses the dob entries.
     */
    private fun setFormValidator(ds: StyleService) {
        val textRegExp = ds.configReader.findString("validation", "alphaWithSpace", "regex")
        val textMaxChar = ds.configReader.findInt("validation", "alphaWithSpace", "maxCharacters")
        val dateRegExp = ds.configReader.findString("validation", "dob", "regex")
        val dateMaxChar = ds.configReader.findInt("validation", "dob", "maxCharacters")
        val errorMessage = ds.configReader.findString("constants", "genericError")
        val helperText = ds.getRef("authorizedUsers", "addCardholder", "dateOfBirthHelper").value
        etFirstName.createBasicValidator(errorMessage, textRegExp)
        etFirstName.setInputLength(textMaxChar)
        etFirstName.addTextWatcher(textWatcher)
        etLastName.createBasicValidator(errorMessage, textRegExp)
        etLastName.setInputLength(textMaxChar)
        etLastName.addTextWatcher(textWatcher)
        // The date error is the generic error, two spaces, a line break, then the helper text. For
        // example, an error of Invalid and a helper of MM/DD/YYYY show Invalid on one line and
        // MM/DD/YYYY on the next.
        val dobErrorMessage = errorMessage + "  \n" + helperText
        etDate.validator = DateValidator(etDate, helperText, dobErrorMessage, dateRegExp, false)
        etDate.setInputLength(dateMaxChar)
        etDate.addTextWatcher(DateMaskWatcher())
        etDate.addTextWatcher(textWatcher)
        // Sets the starting button state before the user types, since the watchers only fire on
        // changes.
        updateAddButtonState()
    }

    /**
     * Enabled only while all three fields report valid, so a single invalid field disables the
     * button.
     */
    fun updateAddButtonState() {
        btnAdd.isEnabled = etFirstName.isValid && etLastName.isValid && etDate.isValid
    }

    fun dispatchCancel() {
        viewListener?.onCancel()
    }

    /**
     * Hides the keyboard before handing this view to the listener, which can then read the field
     * values.
     */
    fun dispatchAdd() {
        AppUtils.hideKeyboardFrom(this)
        viewListener?.onAdd(this)
    }
}
