package com.obrito.plugin

/**
 * Every label and rule is resolved once, at construction. Later style changes do not reach an
 * existing instance.
 */
internal class ActivationCardStrings( style: StyleService, accountType: String ) {
    internal val productName: String = style.getProductNameFromAccountType( accountType )
    internal val settings = style.paletteStyler()

    internal val header: StyleRef = style.getRef( "activateCard", "postLogin", "header")
    internal val subtitle: StyleRef = style.getRef( "activateCard", "postLogin", "subtitle")

    internal val textFieldPlaceholder: StyleRef = style.getRef( "activateCard", "postLogin", "textFieldPlaceholder" )
    internal val textFieldHelpText: StyleRef = style.getRef("activateCard", "postLogin", "textFieldHelpText" )
    internal val cvvError: StyleRef =  style.getRef( "activateCard", "postLogin", "cvvError" )
    /**
     * CVV and income length limits and the CVV pattern come from the validation business rules,
     * not from constants in code.
     */
    internal val cvvMaxCharacters = style.businessRules.intRule("validation", "cvv", "maxCharacters" )
    internal val cvvRegex: String = style.businessRules.stringRule( "validation", "cvv", "regex" )

    internal val incomeTextFieldPlaceholder: StyleRef = style.getRef( "activateCard", "postLogin", "incomeTextFieldPlaceholder" )
    internal val incomeError: StyleRef = style.getRef( "activateCard", "postLogin", "incomeError" )
    internal val incomeMaxCharacters = style.businessRules.intRule("validation", "income", "maxCharacters" )
    internal val incomeDisclaimer: StyleRef = style.getRef( "activateCard", "postLogin", "incomeDisclaimer" )

    internal val button: StyleRef = style.getRef( "activateCard", "postLogin", "button" )
}
