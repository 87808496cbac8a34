/*
 * Rule that asks the view's control whether the desired limit is allowed. It fails whenever no
 * control is attached.
 */
package com.obrito.plugin

import com.obrito.plugin.widget.edittext.MultiRuleValidator

internal class DesiredLimitValidator(desiredLimitValueFieldError: FormRef,
                                     private val view: CreditLimitRequestView
): MultiRuleValidator.Rule {
    override val errorMessage: String = desiredLimitValueFieldError.value
    override fun validate(editable: CharSequence?) = view.control?.isDesiredLimitAllowed() ?: false
}
