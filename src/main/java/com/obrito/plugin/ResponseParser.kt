/*
 * Turns HTTP response bytes into a JSON object and checks response signatures. A body that starts
 * with a brace parses as an object. A body that starts with a bracket parses as an array, and its
 * first element must be an object. Any other start, or any parse failure, is logged and rethrown
 * as ApiException carrying the raw body text.
 */
package com.obrito.plugin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obrito.plugin.utility.SypiLog
import java.io.InputStream

object ResponseParser {
    @Throws(ApiException::class)
    fun JsonArray.firstObject(): JsonObject {
        if (size() <= 0) {
            throw ApiException("Json array in response is empty")
        }

        val element = get(0)
        if (!element.isJsonObject) {
            throw ApiException("Element in json array is not a json object")
        }

        return element.asJsonObject
    }

    @JvmStatic
    @Throws(ApiException::class)
    fun parseStream(stream: InputStream) : JsonObject = parseBody(stream.readBytes())

    @JvmStatic
    @Throws(ApiException::class)
    fun parseBody(body: ByteArray): JsonObject {
        // Decoded as UTF-8 with nothing trimmed, so leading whitespace before a brace or bracket
        // ends in the exception.
        val str = String(body)

        try {
            when {
                str.startsWith("{") -> return Gson().fromJson(str, JsonObject::class.java)
                str.startsWith("[") -> return Gson().fromJson(str, JsonArray::class.java).firstObject()
            }
        }
        catch (ex: Throwable) {
            SypiLog.logStackTrace(ex)
        }

        throw ApiException(str)
    }

    @JvmStatic
    @Throws(ApiException::class)
    fun readVerifiedBody(signature: HmacSigner, response: HttpResponse): ByteArray {
        // The whole stream is read before checking, so the returned bytes are exactly the ones
        // that were verified.
        val body = response.inputStream.readBytes()
        val validSignature = signature.verify(body,response.signature)

        if (!validSignature) {
            throw ApiException("Invalid Response [${response.signature}]")
        }

        return body
    }
}
