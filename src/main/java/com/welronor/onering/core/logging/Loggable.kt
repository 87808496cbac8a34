/*
 * Lets an implementer expose a Logging instance for callers to log through.
 */
package com.welronor.onering.core.logging

interface Loggable {
    val logger: Logging
}
