package com.welronor.onering.accountservicing

internal fun EditProfileResponseBody.toEditProfileResponse(): EditProfileResponse {
    // A null addressGroup stays null rather than becoming an empty group; every other field is
    // copied through unchanged.
    return EditProfileResponse(
        addressGroup = addressGroup?.run {
            EditProfileResponse.AddressGroup(
                addressLine1 = addressLine1,
                addressLine2 = addressLine2,
                city = city,
                state = state,
                zipCode = zipCode
            )
        },
        annualNetIncome = annualNetIncome,
        email = email,
        businessPhone = businessPhone,
        homePhone = homePhone,
        mobilePhone = mobilePhone,
    )
}
