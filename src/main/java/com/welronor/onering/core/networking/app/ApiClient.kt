/*
 * Ties the client's coroutine scope and its closing to its HttpClient, so launched work runs in
 * that client's context and close shuts it down.
 */
package com.welronor.onering.core.networking.app

import io.ktor.client.HttpClient

import java.io.Closeable

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

interface ApiClient : Closeable, CoroutineScope {

    val client: HttpClient

    override val coroutineContext: CoroutineContext
        get() = client.coroutineContext

    override fun close() {
        client.close()
    }

}
