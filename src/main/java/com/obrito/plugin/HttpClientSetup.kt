package com.obrito.plugin

import com.obrito.plugin.utility.SypiLog
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpSendPipeline
import io.ktor.http.URLProtocol

/**
 * The plug-in's shared configuration of a credit REST client, applied after the client is built:
 * requests to a host on this device (the stand-in server of a test or local run) go over plain
 * http on the port given with the host, and each request is logged through [SypiLog].
 */
internal object HttpClientSetup {

    private val LOCAL_HOSTS = setOf("localhost", "127.0.0.1", "10.0.2.2", "::1")

    fun configure(client: HttpClient) {
        client.sendPipeline.intercept(HttpSendPipeline.State) {
            val url = context.url
            if (isLocalHost(url.host)) {
                url.protocol = URLProtocol.HTTP
            }
            SypiLog.d(HttpEngine.TAG, "${context.method.value} ${url.buildString()}")
        }
    }

    fun isLocalHost(host: String): Boolean = host.lowercase() in LOCAL_HOSTS
}
