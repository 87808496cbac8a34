package com.obrito.plugin

/**
 * Thrown by [LoginRequestBuilder] when the login reply is a step-up ("300" with action
 * "delivery") rather than a session: [response] lists the phones and delivery methods for the
 * one-time passcode, which [LoginManager] hands to the login listener to open the OTP screens.
 */
internal class LoginApiException(val response: ApiResponse) : Exception(response.messageText)
