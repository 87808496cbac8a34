/*
 * Models an edit-profile response as one optional Boolean per profile field, with address parts
 * nested; every field defaults to null, so keys missing from decoded input stay null.
 */
package com.welronor.onering.accountservicing

import kotlinx.serialization.Serializable

@Serializable
internal data class EditProfileResponseBody(
    val addressGroup: AddressGroup? = null,
    val annualNetIncome: Boolean? = null,
    val email: Boolean? = null,
    val businessPhone: Boolean? = null,
    val homePhone: Boolean? = null,
    val mobilePhone: Boolean? = null,
) {
    /**
     * The parent's addressGroup is nullable, so the whole group can be absent independently of its
     * five entries.
     */
    @Serializable
    data class AddressGroup(
        val addressLine1: Boolean? = null,
        val addressLine2: Boolean? = null,
        val city: Boolean? = null,
        val state: Boolean? = null,
        val zipCode: Boolean? = null,
    )
}
