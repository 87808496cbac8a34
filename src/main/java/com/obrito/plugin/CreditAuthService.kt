package com.obrito.plugin

import com.welronor.onering.core.networking.credit.CreditAuthClient
import com.welronor.onering.core.networking.credit.CreditAuthRemoteClient
import com.welronor.onering.core.networking.credit.CreditClientSettings
import com.welronor.onering.core.networking.domain.BearerToken

/**
 * Holds the credit auth session state and builds authorized credit clients.
 */
internal class CreditAuthService : ProfileKeys {

    /**
     * Used whenever host is null, so a client built before host is set targets this server.
     */
    companion object {
        const val DEFAULT_HOST = "api.lender.example"
    }

    // Falls back to [DEFAULT_HOST] when not set.
    var host: String? = null

    private var token: AuthenticationToken? = null

    private var profileId: String? = null

    /**
     * Stores the token for this service only. createAuthClient uses the token passed to it, not
     * this one.
     */
    override fun updateToken(token: AuthenticationToken) {
        this.token = token
    }

    override fun updateProfileId(profileId: String) {
        this.profileId = profileId
    }

    fun clearPendingId() {
        pendingId = null
    }

    var pendingId: String? = null

    /**
     * Builds a new client on every call. host is read at call time, so later host changes affect
     * only clients built afterwards.
     */
    fun createAuthClient(token: AuthenticationToken): CreditAuthClient {
        val settings = CreditClientSettings(
            appId = token.clientId,
            correlationId = "12345",
            hostname = host ?: DEFAULT_HOST
        )
        // Applies the plugin's shared HTTP configuration to the auth client.
        val client = CreditAuthRemoteClient(
            HttpEngine(),
            settings,
            BearerToken(token.accessToken)
        )
        // Runs after construction because it configures the client's inner HTTP client.
        HttpClientSetup.configure(client.client)
        return client
    }
}
