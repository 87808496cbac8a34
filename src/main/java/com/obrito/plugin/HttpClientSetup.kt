package com.obrito.plugin

import com.obrito.plugin.utility.SypiLog
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpSendPipeline

/**
 * The plug-in's shared configuration of a credit REST client, applied after the client is built:
 * each request is logged through [SypiLog].
 */
internal object HttpClientSetup {

    fun configure(client: HttpClient) {
        client.sendPipeline.intercept(HttpSendPipeline.State) {
            SypiLog.d(HttpEngine.TAG, "${context.method.value} ${context.url.buildString()}")
        }
    }
}
