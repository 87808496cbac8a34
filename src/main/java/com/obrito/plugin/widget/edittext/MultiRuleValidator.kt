/*
 * Adds ordered extra rules to FieldValidator, checked only after the base regex passes. The first
 * failing rule is recorded in failedRule, and showFailedRuleError copies its message into
 * errorText for the next refreshState.
 */
package com.obrito.plugin.widget.edittext

class MultiRuleValidator(textField: SyfEditText, errorText: String, regex: String) :
    FieldValidator(textField, null, errorText, regex) {

    interface Rule {
        val errorMessage: String
        fun validate(text: CharSequence?): Boolean
    }

    private val rules = ArrayList<Rule>()
    var failedRule: Rule? = null

    fun addRule(rule: Rule) {
        rules.add(rule)
    }

    /**
     * Rules see the raw field text, not the normalized text, and failedRule is reset on each call.
     */
    override fun isValid(): Boolean {
        failedRule = null
        if (super.isValid()) {
            for (rule in rules) {
                if (!rule.validate(textField?.text)) {
                    failedRule = rule
                    return false
                }
            }
            return true
        }
        return false
    }

    fun showFailedRuleError() {
        errorText = failedRule?.errorMessage
    }
}
