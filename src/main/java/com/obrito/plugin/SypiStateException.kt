package com.obrito.plugin

/**
 * Exception carrying a message to display and the response it belongs to.
 *
 * @property displayedMessage A message displayed to the user
 * @property syfResponse The [ApiResponse] associated with the error condition
 */
class SypiStateException(
    val displayedMessage: String,
    val syfResponse: ApiResponse
) : IllegalStateException()
