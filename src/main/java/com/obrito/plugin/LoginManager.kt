/*
 * Runs login from the request through to the saved session. requestLogin or requestLoginAsync
 * sends the login, and handleLoginResponse then gets a token, the account summaries and the
 * account details in that order, throwing when any step yields no usable accounts. A successful
 * result is saved into the shared session, navigation and cache state, and only then is the
 * listener told. Background work goes through sypi.runInBackground, and listener callbacks go
 * through sypi.postToUiThread.
 */
package com.obrito.plugin

import com.welronor.onering.core.domain.LOCAccountSummary
import kotlinx.coroutines.runBlocking

internal class LoginManager @JvmOverloads constructor(
    private val sypi: SypiContext,
    private val loginApiHandler: LoginRequestBuilder = LoginRequestBuilder(sypi),
    private val oAuthApiHandler: OAuthTokenService = OAuthTokenService(sypi),
    private val accountSummaries: AccountSummaryRepository = AccountSummaryRepository(),
    private val accountFetchHelper: LocAccountFetcher = LocAccountFetcher(sypi)
) {

    /**
     * Resolved on first use, so the profile flow is not read until a login actually fails.
     */
    private val noAccountsMessage by lazy {
        sypi.profileFlow.getRef("login", "noAccountsError").value
    }
    /**
     * Optional. Every post method uses a null-safe call, so results are dropped while no listener
     * is set.
     */
    var listener: LoginListener? = null

    fun fetchAccounts() = oAuthApiHandler.requestToken()

    /**
     * With rememberMe set, encryptedPassword is ignored and only the user id is sent.
     */
    fun requestLogin(encryptedUserId: String, encryptedPassword: String, rememberMe: Boolean): ApiResponse {
        return if (rememberMe) {
            loginApiHandler.loginPersistent(encryptedUserId)
        } else {
            loginApiHandler.login(encryptedUserId, encryptedPassword)
        }
    }

    /**
     * Blocks the calling thread, so it must run off the UI thread. The token has to be set on the
     * builder before fetchAccountSummaries reads it.
     */
    @Throws(InterruptedException::class)
    fun handleLoginResponse(response: ApiResponse) {

        val builder = LoginResultData.LoginResultDataBuilder()
        builder.loginResponse = response
        builder.authenticationToken = fetchAccounts()
        builder.accountSummaryList = fetchAccountSummaries(builder)

        // Bail early if there are no accounts.
        if (builder.accountSummaryList.isEmpty()) {
            throw SypiStateException(noAccountsMessage, response)
        }

        // There are accounts, so fetch the account details.
        runBlocking {
            builder.creditAccountList =
                accountFetchHelper.fetchAccounts(builder.accountSummaryList)
        }

        // Fail the login if not every account could be fetched.
        if (builder.creditAccountList.size != builder.accountSummaryList.size) {
            throw SypiStateException(noAccountsMessage, response)
        }

        // Send the credential.
        postCredential(builder.build())
    }

    /**
     * Builds an auth client from the builder's token. Summaries that are not LOCAccountSummary are
     * dropped, so an account list with no LOC accounts counts as empty.
     */
    @Throws(InterruptedException::class)
    fun fetchAccountSummaries(builder: LoginResultData.LoginResultDataBuilder) = accountSummaries.fetchSummariesBlocking(
        sypi.getCacheStore().createAuthClient(builder.authenticationToken),
        builder.encryptedProfileId
    ).filterIsInstance<LOCAccountSummary>()

    /**
     * Uses a remembered login, so the empty password is never sent.
     */
    fun loginWithUserId(encryptedUserId: String) {
        requestLoginAsync(encryptedUserId, "", true)
    }

    fun requestLoginAsync(encryptedUserId: String, encryptedPassword: String, rememberMe: Boolean) {
        sypi.runInBackground {
            try {
                handleLoginResponse(requestLogin(encryptedUserId, encryptedPassword, rememberMe))
            } catch (e: LoginApiException) {
                postLoginResponse(e.response)
            } catch (e: Throwable) {
                postError(e)
            }
        }
    }

    fun postError(throwable: Throwable) {
        sypi.postToUiThread { listener?.onLoginError(throwable) }
    }

    fun postLoginResponse(loginResponse: ApiResponse) {
        sypi.postToUiThread { listener?.onLoginResponse(loginResponse) }
    }

    /**
     * Use this when the login response was already obtained elsewhere. Any failure goes to
     * onLoginError.
     */
    fun dispatchLoginResponse(loginResponse: ApiResponse) {
        sypi.runInBackground {
            try {
                handleLoginResponse(loginResponse)
            } catch (e: Throwable) {
                postError(e)
            }
        }
    }

    /**
     * State is saved on the background thread before the UI callback is queued, so the listener
     * sees the session already updated.
     */
    fun postCredential(credential: LoginResultData) {
        saveCredentials(credential)
        sypi.postToUiThread { listener?.onCredentialSaved(credential) }
    }

    /**
     * Synchronized so that two logins finishing at once cannot interleave their session, token and
     * timer updates.
     */
    @Synchronized
    fun saveCredentials(loginCredential: LoginResultData) {
        sypi.getNavigator().processLoginData(loginCredential.loginResponse.rawJson)
        sypi.getNavigator().markIdle()
        sypi.getSessionStore().update(loginCredential.creditAccountList, loginCredential.loginResponse)
        sypi.getCacheStore().updateToken(loginCredential.authenticationToken)
        sypi.getCacheStore().updateProfileId(loginCredential.encryptedProfileId)
        // The push token is cleared on every successful login.
        sypi.getRegistrationController().pushToken = ""
        sypi.getStateMachine().onLoginSuccess()
        sypi.getLoginHandler().startTimer()
        sypi.getLoginHandler().startInteractionTracking()
        sypi.syncState()
    }

    internal interface LoginListener {
        fun onLoginError(error: Throwable)

        fun onLoginResponse(response: ApiResponse)

        fun onCredentialSaved(credential: LoginResultData)
    }
}
