/*
 * Validation rule that passes only when the field's parsed digits give a number above zero.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.edittext.MultiRuleValidator

internal class AnnualIncomeValidator(annualNetIncomeRequiredFieldError: FormRef): MultiRuleValidator.Rule {
    override val errorMessage: String = annualNetIncomeRequiredFieldError.value
    /**
     * Null text or a null parse result fails.
     */
    override fun validate(editable: CharSequence?) = editable?.toString()?.let(AppUtils::parseDigits)?.let {it > 0} ?: false
}
