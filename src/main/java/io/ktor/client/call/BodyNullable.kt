package io.ktor.client.call

import io.ktor.util.reflect.typeInfo

/**
 * Reads the response body as [T], which may be a nullable type; an absent body gives null for a
 * nullable [T]. The typed form of [HttpClientCall.bodyNullable].
 */
suspend inline fun <reified T> HttpClientCall.bodyNullable(): T = bodyNullable(typeInfo<T>()) as T
