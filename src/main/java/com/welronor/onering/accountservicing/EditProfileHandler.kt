/*
 * Sends a profile edit as a JSON PUT through the Ktor client held by CreditAuthClient and maps the
 * reply back to a domain type. The EditProfileRequest is turned into its wire body, sent with a
 * newly created tracking id, and the decoded EditProfileResponseBody is turned into an
 * EditProfileResponse.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.TrackingId
import com.welronor.onering.core.networking.credit.trackingIdHeader
import io.ktor.client.call.body
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal object EditProfileHandler {
    /**
     * Sends the changed profile fields; the reply tells, per field, whether it was updated.
     */
    suspend operator fun invoke(client: CreditAuthClient, request: EditProfileRequest): EditProfileResponse =
        client.client.put(Url.Path.EDIT_PROFILE) {
            contentType(ContentType.Application.Json)
            // Each invocation creates its own tracking id, so no two calls share one.
            trackingIdHeader(TrackingId.create())
            // The caller passes the domain request, which is converted to the wire body here.
            setBody(request.toEditProfileRequestBody())
        }.body<EditProfileResponseBody>().toEditProfileResponse()
}

/**
 * A null accountIdType gives a null type field, and a null profile gives a body without one;
 * nested null mailingAddress or phoneInfo also stay null rather than becoming empty.
 */
private fun EditProfileRequest.toEditProfileRequestBody() = EditProfileRequestBody(
    account = EditProfileRequestBody.Account(accountId.value, accountIdType?.value),
    profile = profile?.run {
        EditProfileRequestBody.Profile(
            annualNetIncome = annualNetIncome,
            email = email,
            mailingAddress = mailingAddress?.run {
                // Arguments are positional, so their order must match the MailingAddress
                // constructor.
                EditProfileRequestBody.Profile.MailingAddress(addressLine1, addressLine2, city, state, zipCode)
            },
            phone = phoneInfo?.map { EditProfileRequestBody.Profile.PhoneInfo(it.contactType.value, it.contactNumber) },
        )
    },
)

/**
 * A null addressGroup stays null, and every other field is copied one to one.
 */
internal fun EditProfileResponseBody.toEditProfileResponse(): EditProfileResponse {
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
