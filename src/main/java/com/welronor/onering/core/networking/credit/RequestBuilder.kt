/*
 * Adds the credit API's per-request tracking header and account query parameters to a Ktor request
 * builder; each helper writes one fixed name with the value it wraps.
 */
@file:JvmName("RequestBuilderKt")

package com.welronor.onering.core.networking.credit

import com.welronor.onering.core.domain.AccountId
import com.welronor.onering.core.domain.AccountIdType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter

private const val HEADER_TRACKING_ID = "X-Tracking-ID"
private const val PARAMETER_ACCOUNT_ID = "cipher.accountId"
private const val PARAMETER_ACCOUNT_ID_TYPE = "accountIdType"

fun HttpRequestBuilder.trackingIdHeader(trackingId: TrackingId) {
    header(HEADER_TRACKING_ID, trackingId.value)
}

/**
 * Goes in the URL query string, as does the account id type below, not in the body.
 */
fun HttpRequestBuilder.accountIdParameter(accountId: AccountId) {
    parameter(PARAMETER_ACCOUNT_ID, accountId.value)
}

fun HttpRequestBuilder.accountIdTypeParameter(accountIdType: AccountIdType) {
    parameter(PARAMETER_ACCOUNT_ID_TYPE, accountIdType.value)
}
