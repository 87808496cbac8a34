/*
 * Scrollable credit-limit-increase form. It inflates its layout and styles its labels and button
 * from profile-flow refs. Each of its two amount fields is wired to a regex validator, an extra
 * rule and a format watcher, and each watcher writes the parsed amount into the shared control.
 * The desired-limit rule reads that control back through this view. submitIfValid checks both
 * fields and calls submit on the control only when a control is attached and both fields pass.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.obrito.plugin.widget.edittext.FieldValidator
import com.obrito.plugin.widget.edittext.SyfEditText

class CreditLimitRequestView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : NestedScrollView(context, attrs, defStyle) {
    val tvHeader: TextView
    val tvHeaderSecondary: TextView
    val etDesiredLimit: SyfEditText
    val tvIncomeMessage: TextView
    val etAnnualIncome: SyfEditText
    val tvBottomCaption: TextView
    val btnRequestIncrease: AppCompatButton
    val cardView: CardView

    /**
     * Null until assigned from outside. While null, watcher writes are dropped,
     * DesiredLimitValidator fails, and submitIfValid returns without validating.
     */
    var control: CreditLimitControl? = null

    init {
        // Attaching to this view makes the layout's children its own, which the findViewById calls
        // below rely on.
        LayoutInflater.from(context).inflate(R.layout.sypi_credit_limit_request, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Lets the inflated content stretch to the full viewport height when it is shorter than
        // the screen.
        isFillViewport = true

        tvHeader = findViewById(R.id.tvHeader)
        tvHeaderSecondary = findViewById(R.id.tvHeaderSecondary)
        etDesiredLimit = findViewById(R.id.etDesiredLimit)
        tvIncomeMessage = findViewById(R.id.tvIncomeMessage)
        etAnnualIncome = findViewById(R.id.etAnnualIncome)
        tvBottomCaption = findViewById(R.id.tvBottomCaption)
        btnRequestIncrease = findViewById(R.id.btnRequestIncrease)
        cardView = findViewById(R.id.cardView)

        btnRequestIncrease.setOnClickListener(this::onButtonClick)
    }

    private fun onButtonClick(v: View) = submitIfValid()

    /**
     * Member extension, so it can be called only inside this class's scope.
     */
    fun SyfEditText.addFormatWatcher(format: (Int) -> Unit) {
        val formatWatcher = DesiredLimitFormatWatcher(this,format)
        addTextWatcher(formatWatcher)
    }

    fun bindStyle(sypi: SypiContext) {
        val flow = sypi.profileFlow
        // The localized label gets a trailing colon.
        tvHeader.text = flow.getRef("creditLimit","request","currentCreditLimit").value + ':'
        // The account can be null, in which case null is passed to the formatter.
        tvHeaderSecondary.text = AppUtils.formatCurrencyFromString(sypi.idleTimer.account?.totalCreditLimit)
        val styler = flow.palette
        styler.styleOnSurfaceText(tvHeader)
        styler.styleOnSurfaceText(tvHeaderSecondary)
        cardView.backgroundTintList = ColorStateList.valueOf(styler.surfaceColor())

        tvHeaderSecondary.alpha = .6f

        val desiredIncomeRef = flow.getRef("creditLimit","request","annualNetIncomeInstructions")
        desiredIncomeRef.applyText(tvIncomeMessage)
        tvIncomeMessage.alpha = .6f

        val bottomCaptionRef = flow.getRef("creditLimit","request","disclaimer")
        bottomCaptionRef.applyText(tvBottomCaption)
        tvBottomCaption.alpha = .6f

        val buttonStyle = flow.getRef("creditLimit","request","requestIncreaseButton")
        buttonStyle.applyButtonTertiary(btnRequestIncrease)
    }

    fun bindDesiredLimit(ss: StyleService, initialLimit: Int?) {
        val desiredValidationError = ss.getRef("creditLimit","request","desiredLimitRequiredFieldError")

        val currencyErrorRef = ss.getRef("creditLimit","request","desiredLimitValueFieldError")
        val desiredLimitRegex = ss.configReader.findString("validation","desiredCreditLimit","regex")
        val validator = etDesiredLimit.createRegexValidator(desiredValidationError.value,desiredLimitRegex)
        etDesiredLimit.setInputLength(7)
        validator.setDigitsOnly(true)

        // The outcome of this rule depends on the desiredLimit value that the watcher below stores
        // on the control.
        validator.addRule(DesiredLimitValidator(currencyErrorRef, this))

        // On each formatted change the value is stored on the control first, so the rule above
        // sees the new amount. Validation then re-runs and any failing rule's message is shown at
        // once.
        etDesiredLimit.addFormatWatcher { cents ->
            control?.desiredLimit = cents
            validator.isValid()
            validator.showFailedRuleError()
        }

        ss.getRef("creditLimit","request","desiredLimit")
            .applyEditStyleSecondary(etDesiredLimit)

        // For example, 5000 becomes the text "5000". It is set only after the format watcher has
        // been added.
        initialLimit?.toString()?.let(etDesiredLimit::setText)
    }

    fun bindAnnualIncome(ss: StyleService, initialIncome: Int?) {
        val desiredValidationError = ss.getRef("creditLimit","request","annualNetIncomeRequiredFieldError")
        val incomeRegex = ss.configReader.findString("validation","income","regex")
        val validator = etAnnualIncome.createRegexValidator(desiredValidationError.value,incomeRegex)
        etAnnualIncome.setInputLength(10)
        validator.setDigitsOnly(true)

        validator.addRule(AnnualIncomeValidator(desiredValidationError))
        // When validation fails, the income field gives up focus.
        validator.setOnValidateListener(object: FieldValidator.OnValidateListener{
            override fun onValidationFailed(error: String) {
                etAnnualIncome.clearFocus()
            }
        })

        // Unlike the desired limit, the income field only stores its value here and is validated
        // only at submit.
        etAnnualIncome.addFormatWatcher { cents ->
            control?.annualIncome = cents
        }

        ss.getRef("creditLimit","request","annualNetIncome")
            .applyEditStyleSecondary(etAnnualIncome)

        initialIncome?.toString()?.let(etAnnualIncome::setText)
    }

    fun submitIfValid() {
        // The keyboard is hidden even when no control is attached.
        AppUtils.hideKeyboardFrom(this)
        val credcontrol = control ?: return
        // Each field is validated into its own value before the two are combined, so both fields
        // are checked even when one fails.
        val isIncomValid = etAnnualIncome.validate()
        val isDesiredLimitValid =  etDesiredLimit.validate()
        if (isDesiredLimitValid and isIncomValid) {
            credcontrol.submit()
        }
    }
}
