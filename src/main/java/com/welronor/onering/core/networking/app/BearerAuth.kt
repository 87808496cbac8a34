/*
 * Exposes one bearer token property, which may be null.
 */
package com.welronor.onering.core.networking.app

import com.welronor.onering.core.networking.domain.BearerToken

interface BearerAuth {
    val token: BearerToken?
}
