/*
 * Builds a title by appending the header title text to the statement choice text, both read from
 * the style service.
 */
package com.obrito.plugin

/**
 * Builds the choice title
 */
class ChoiceTitleFormatter {
    fun buildChoiceTitle(ss: StyleService): String {
        val statementChoiceRef = ss.getRef("apply", "options", "statementChoiceTitle")
        val headerTitleRef = ss.getRef("apply", "options", "headerTitle")

        val title: String = statementChoiceRef.value
        val dateFormat: String = headerTitleRef.value

        // Each "2. " in the header text becomes a single space before the two parts are joined.
        var result = title + dateFormat.replace("2. ", " ")
        return result
    }
}
