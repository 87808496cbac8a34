/*
 * Card activation form that adds an annual net income field beside the CVV input. The activate
 * button is enabled only when the CVV is valid and the income's digits parse to a positive number.
 * After each edit, a currency text watcher rechecks the button and turns the field's error on or
 * off. The disclaimer is visible only while the income field has focus.
 */
package com.obrito.plugin

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.obrito.plugin.widget.edittext.SyfEditText
import com.obrito.plugin.widget.edittext.ValidatingEditText

internal class AnnualNetIncomeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardActivationView(context, attrs, defStyleAttr), View.OnFocusChangeListener {

    internal val tvDisclaimer = findViewById<TextView>(R.id.tvDisclaimer)
    internal val etAnnualNetIncome = findViewById<SyfEditText>(R.id.etAnnualNetIncome)
    private val annualIncomeLabel = findViewById<ValidatingEditText>(R.id.textAnnualNetIncome)

    init {
        tvDisclaimer.visibility = View.GONE
        etAnnualNetIncome.visibility = View.VISIBLE
        annualIncomeLabel.visibility = View.VISIBLE
        etAnnualNetIncome.onFocusChangeListener = this
    }

    override fun refreshActivateState() {
        val text = etAnnualNetIncome.textAsString
        activateButton.isEnabled = cvvInput.isValid() && AppUtils.parseDigits(text) > 0
    }

    override fun onActivateClicked(view: View) {
        val annualIncome = AppUtils.parseDigits(etAnnualNetIncome.textAsString)
        // Appends "00" to the parsed digits, so input that parses to 52000 is sent as "5200000".
        // Nothing is sent when listener is null.
        listener?.activateCard(cvvInput.textAsString, "${annualIncome}00")
    }

    override fun applyViewStyle(viewStyle: ActivationCardStrings) {
        super.applyViewStyle(viewStyle)
        viewStyle.incomeDisclaimer.applyText(tvDisclaimer)
        viewStyle.settings.styleOnBackgroundText(tvDisclaimer)
        viewStyle.incomeTextFieldPlaceholder.setHintAndDescription(etAnnualNetIncome)

        etAnnualNetIncome.addTextWatcher(object:CurrencyTextWatcher(etAnnualNetIncome, viewStyle.incomeMaxCharacters) {
            override fun afterTextChanged(s:Editable) {
                super.afterTextChanged(s)
                // Runs on every change so the button follows the income as it is typed, before the
                // error state is updated.
                refreshActivateState()
                // A positive amount clears the error. Zero shows the style's incomeError text on
                // the field.
                if (AppUtils.parseDigits(editText.textAsString) > 0) {
                    editText.isErrorEnabled = false
                } else {
                    etAnnualNetIncome.error = viewStyle.incomeError.value
                    editText.isErrorEnabled = true
                }
            }
        })
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            tvDisclaimer.visibility = View.VISIBLE
        } else {
            tvDisclaimer.visibility = View.GONE
        }
    }
}
