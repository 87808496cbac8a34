/*
 * Holds a nullable Boolean flag for each profile contact field. The five address flags sit in
 * AddressGroup, which may itself be null.
 */
package com.welronor.onering.accountservicing

data class EditProfileResponse(
    val addressGroup: AddressGroup?,
    val annualNetIncome: Boolean?,
    val email: Boolean?,
    val businessPhone: Boolean?,
    val homePhone: Boolean?,
    val mobilePhone: Boolean?,
) {
    data class AddressGroup(
        val addressLine1: Boolean?,
        val addressLine2: Boolean?,
        val city: Boolean?,
        val state: Boolean?,
        val zipCode: Boolean?
    )
}
