/*
 * Fallback message and code that ResponseError uses when none is given.
 */
package com.welronor.onering.core.networking

const val DEFAULT_MESSAGE = "We are unable to complete your request at this time. Please try again later"
const val DEFAULT_CODE = "UNSPECIFIED"
