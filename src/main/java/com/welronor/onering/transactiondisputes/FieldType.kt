/*
 * Enumerates the seven kinds of input field a form can use.
 */
package com.welronor.onering.transactiondisputes

enum class FieldType {
    TEXTBOX,
    DATE,
    DROPDOWN,
    CHIPS,
    POPUP,
    RADIOBUTTON,
    TEXTAREA
}
