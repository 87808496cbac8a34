package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

/**
 * Cardholder profile - a first name, last name, date of birth, last four digits and member id
 *
 */
data class Profile(
        val firstName : String,

        val lastName : String,

        val dateOfBirth : String,

        val last4: String = "",

        val memberId : String = ""
) {
    /**
     * Creates a profile with values from [jsonObject]
     */
    constructor(jsonObject: JsonObject) : this (
            firstName = JsonTool.getStringOrEmpty(jsonObject, "first_name"),
            lastName = JsonTool.getStringOrEmpty(jsonObject, "last_name"),
            dateOfBirth = JsonTool.getStringOrEmpty(jsonObject, "date_of_birth"),
            last4 = JsonTool.getStringOrEmpty(jsonObject, "last_4"),
            memberId = JsonTool.getStringOrEmpty(jsonObject, "member_id")
    )

    /**
     * Date of birth formatted for display
     */
    val formattedDateOfBirth : String get() {
        // Formatted on each read from the raw string. Being a body property, it takes no part in
        // equals or copy.
        return ViewUtils.formatDateOfBirth(dateOfBirth)
    }

    val fullName: String get() {
        // Empty names keep the joining space. For example, an empty first name with "Smith" gives
        // " Smith".
        return "$firstName $lastName"
    }
}
