/*
 * Relative paths, with no leading slash, for the statement enrollment and statements endpoints.
 */
package com.welronor.onering.statements

object Url {
    object Path {
        const val ENROLL = "v1/credit/accounts/statements/enrollment"
        const val STATEMENTS = "v1/credit/accounts/statements"
    }
}
