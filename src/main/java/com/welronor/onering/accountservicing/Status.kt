/*
 * Maps a status code string to one of two known statuses and rejects any other code.
 */
package com.welronor.onering.accountservicing

import com.welronor.onering.core.networking.ResponseError

enum class Status(val status: String) {
    STATUS_200("200"), STATUS_500("500");
    companion object {
        /**
         * Only exact matches count: "200" gives STATUS_200, while "201" throws
         * ResponseError.Unprocessable.
         */
        fun fromCode(code: String): Status {
            return when (code) {
                STATUS_200.status -> STATUS_200
                STATUS_500.status -> STATUS_500
                else -> throw ResponseError.Unprocessable()
            }
        }
    }
}
