/*
 * Ktor request extension that adds the given channel ID as a request header named channelID.
 */
@file:JvmName("ExtKt")

package com.welronor.onering.transactiondisputes

import io.ktor.client.request.HttpRequestBuilder

private const val KEY_CHANNEL_ID = "channelID"

fun HttpRequestBuilder.channelIdHeader(channelId: String) {
    headers.append(KEY_CHANNEL_ID, channelId)
}
