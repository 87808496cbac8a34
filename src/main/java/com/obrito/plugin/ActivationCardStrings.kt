/*
 * Reads, once at construction, the text references, palette and validation rules that the
 * post-login card activation form needs from a StyleService. Every text entry comes from the
 * activateCard/postLogin section. The CVV and income limits and the CVV pattern come from the
 * validation section of style.configReader.
 */
package com.obrito.plugin

internal class ActivationCardStrings( style: StyleService, accountType: String ) {
    internal val productName: String = style.getProductNameFromAccountType( accountType )
    internal val settings = style.getPalette()

    internal val header: FormRef = style.getRef( "activateCard", "postLogin", "header")
    internal val subtitle: FormRef = style.getRef( "activateCard", "postLogin", "subtitle")

    internal val textFieldPlaceholder: FormRef = style.getRef( "activateCard", "postLogin", "textFieldPlaceholder" )
    internal val textFieldHelpText: FormRef = style.getRef("activateCard", "postLogin", "textFieldHelpText" )
    internal val cvvError: FormRef =  style.getRef( "activateCard", "postLogin", "cvvError" )
    /**
     * These values are stored when the object is built, so an existing instance keeps the values
     * it read then.
     */
    internal val cvvMaxCharacters = style.configReader.intRule("validation", "cvv", "maxCharacters" )
    internal val cvvRegex: String = style.configReader.stringRule( "validation", "cvv", "regex" )

    internal val incomeTextFieldPlaceholder: FormRef = style.getRef( "activateCard", "postLogin", "incomeTextFieldPlaceholder" )
    internal val incomeError: FormRef = style.getRef( "activateCard", "postLogin", "incomeError" )
    internal val incomeMaxCharacters = style.configReader.intRule("validation", "income", "maxCharacters" )
    internal val incomeDisclaimer: FormRef = style.getRef( "activateCard", "postLogin", "incomeDisclaimer" )

    internal val button: FormRef = style.getRef( "activateCard", "postLogin", "button" )
}
