package com.obrito.plugin

import com.dratara.sdk.utility.UiThreadUtil
import com.obrito.plugin.ApplyEventListener.ApplyEvent
import com.obrito.plugin.utility.SypiLog
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Loads, parses, and holds the session's [Rewards] state.
 *
 * Fetches per the active reward type, parses the raw responses into a [Rewards] model,
 * and exposes the model plus derived values (balances, totals, categories, certificates).
 * The card [loyaltyResponse] is loaded and stored separately.
 *
 * Reads of [rewards] and [rewardsState] are synchronized.
 */
internal class RewardsController(private val sypi: SypiContext) {

    /**
     * Only reads take the lock; writes from loadRewards, parseRewards and reset go through the
     * plain setter.
     */
    @get:Synchronized
    var rewards: Rewards? = null

    /**
     * Set by loadLoyalty on every request, including non-200 responses.
     */
    var loyaltyResponse: ApiResponse? = null

    @get:Synchronized
    @set:Synchronized
    var rewardsState: OffersLoadState = OffersLoadState.NOT_STARTED

    private var cardLoadState = OffersLoadState.NOT_STARTED
    private var cardErrorMessage: String = ""
    private var errorMessage: String = ""

    // Derived values

    val correctedBalance: Int? get() = rewards?.correctedBalance

    val yearlyCashBackTotal: Int? get() = rewards?.yearlyCashBackTotal

    /**
     * Read on each access, so the flags at call time decide both the requests sent and how
     * responses[1] is used.
     */
    val rewardsType: RewardType
        get() = if (isCashBackRewardsEnabled() || isShopPointsEnabled()) {
            RewardType.CASH_BACK
        } else {
            RewardType.REWARDS_WITH_CERTIFICATES
        }

    /**
     * Redeemed plus expired only; redeemableCertificates is a separate list.
     */
    val allCertificates: List<Certificate>
        get() = rewards?.let { it.redeemedCertificates + it.expiredCertificates } ?: emptyList()

    val redeemableCertificates: List<Certificate>
        get() = rewards?.redeemableCertificates ?: emptyList()

    /**
     * Categories whose value is 0 are dropped; empty when nothing is loaded.
     */
    val nonZeroCategories: List<Category>
        get() = rewards?.categories?.filter { it.value != 0 } ?: emptyList()

    // Loading

    /**
     * Fetches rewards from the network (balance + certificates in the [RewardType.REWARDS_WITH_CERTIFICATES]
     * mode; balance-only in [RewardType.CASH_BACK] mode), parses them into [rewards], and
     * advances [rewardsState] to [OffersLoadState.LOAD_SUCCEED] / [OffersLoadState.LOAD_FAILED].
     * Returns the raw responses, or null if a load is already in progress.
     */
    fun loadRewards(): List<ApiResponse>? {
        // Null tells callers a load is already running, as opposed to a finished load's responses.
        synchronized(this) {
            if (rewardsState == OffersLoadState.LOADING) return null
            rewardsState = OffersLoadState.LOADING
        }

        // Order is positional: index 0 is balance and index 1 is certificates, as read below and
        // in parseRewards.
        val responses = if (rewardsType == RewardType.REWARDS_WITH_CERTIFICATES) {
            ApiResponse.fromRequests(*buildRequests())
        } else {
            ApiResponse.fromRequests(RequestFactory.buildRewardsBalanceRequest())
        }

        // A failed balance request skips parsing, so rewards keeps its previous value.
        val rewardsResponse = responses[0]
        if (rewardsResponse.codeAsInt != HttpURLConnection.HTTP_OK) {
            errorMessage = rewardsResponse.displayedMessage
            rewardsState = OffersLoadState.LOAD_FAILED
            return responses
        }

        if (rewardsType == RewardType.REWARDS_WITH_CERTIFICATES) {
            val certificatesResponse = responses[1]
            if (certificatesResponse.codeAsInt != HttpURLConnection.HTTP_OK) {
                errorMessage = certificatesResponse.displayedMessage
                rewardsState = OffersLoadState.LOAD_FAILED
                return responses
            }
        }

        parseRewards(responses)
        // Two 200 responses can still end in LOAD_FAILED when parsing leaves rewards null.
        rewardsState = if (hasRewards()) OffersLoadState.LOAD_SUCCEED else OffersLoadState.LOAD_FAILED
        return responses
    }

    /**
     * Parse the balance response (and certificates response when in
     * [RewardType.REWARDS_WITH_CERTIFICATES]) into a [Rewards] model and stash it on
     * [rewards]. A malformed response resets [rewards] to null rather than throwing.
     */
    fun parseRewards(responses: List<ApiResponse>) {
        try {
            val balancesJson = responses[0].rawJson
            // A missing current_balance clears rewards; a non-numeric one throws into the catch
            // below, which also clears it.
            if (balancesJson?.get("current_balance")?.asInt == null) {
                rewards = null
                return
            }

            rewards = if (rewardsType == RewardType.REWARDS_WITH_CERTIFICATES) {
                Rewards(balancesJson, responses[1].rawJson)
            } else {
                Rewards(balancesJson)
            }
        } catch (e: Exception) {
            rewards = null
            SypiLog.e("sj", "Failed to parse rewards")
            SypiLog.logStackTrace(e)
        }
    }

    fun notifyFailure(callback: SynchronyPlugIn.RewardsCallback?, exception: Exception) {
        callback?.onFailure(exception)
    }

    fun notifySuccess(callback: SynchronyPlugIn.RewardsCallback?, rewardsResponse: Rewards) {
        callback?.onSuccess(rewardsResponse)
    }

    /**
     * Precondition failures reach the callback synchronously on the calling thread; network
     * results arrive via UiThreadUtil.post.
     */
    fun fetchRewards(callback: SynchronyPlugIn.RewardsCallback, useCache: Boolean) {
        if (!sypi.sessionManager.isReady) {
            notifyFailure(callback, IOException("You must initialize the Synchrony Plugin first"))
            return
        }

        if (!AppUtils.isNetworkConnected(sypi.appContext)) {
            notifyFailure(callback, IOException("No internet connection"))
            return
        }

        if (!isAnyRewardsEnabled()) {
            SypiLog.d("Sypi", "Rewards API disabled")
            notifyFailure(callback, IOException("Rewards API disabled"))
            return
        }

        val userId = sypi.stateMachine.userId
        if (userId.isNullOrBlank()) {
            SypiLog.d("Sypi", "User Has never logged in")
            notifyFailure(callback, IOException("User Has never logged in"))
            return
        }

        // Only a non-null cached model is reused, so after a failed load this always goes to the
        // network.
        if (useCache) {
            val cached = rewards
            if (cached != null) {
                notifySuccess(callback, cached)
                return
            }
        }

        // If another load is running, loadRewards returns at once and the callback sees whatever
        // rewards holds then, possibly stale or null.
        sypi.runInBackground {
            loadRewards()
            UiThreadUtil.post {
                val fresh = rewards
                if (fresh != null) {
                    notifySuccess(callback, fresh)
                } else {
                    notifyFailure(callback, IOException("Rewards fetch failed"))
                }
            }
        }
    }

    /**
     * Runs [loadLoyalty] on a background thread.
     */
    fun loadRewardsAsync() {
        sypi.runInBackground { loadLoyalty() }
    }

    /**
     * Requests the card loyalty response and updates [loyaltyResponse] / [cardLoadState].
     * Returns null without a request when a load is already running, the account has no
     * partner id, or the primary client is not a Sam's Club program.
     */
    fun loadLoyalty(): ApiResponse? {
        // Case-insensitive substring match, e.g. "SamsClub" and "sams_dc" both qualify.
        val isSamsLoyaltyProgram = sypi.stateMachine.clientId.lowercase().contains("sams")
        val partnerId = sypi.idleTimer.account?.partnerId

        // Bails out before LOADING is set, so cardLoadState is unchanged on these early returns.
        if (cardLoadState == OffersLoadState.LOADING || partnerId.isNullOrEmpty() || !isSamsLoyaltyProgram) return null

        cardLoadState = OffersLoadState.LOADING

        val loyaltyRequest = RequestFactory.buildLoyaltyRequest(partnerId)

        loyaltyResponse = ApiResponse.fromRequest(loyaltyRequest)
        if (loyaltyResponse?.codeAsInt == HttpURLConnection.HTTP_OK) {
            cardLoadState = OffersLoadState.LOAD_SUCCEED
        } else {
            cardLoadState = OffersLoadState.LOAD_FAILED
            cardErrorMessage = loyaltyResponse!!.displayedMessage
        }

        return loyaltyResponse
    }

    fun openRewardsIfAvailable() {
        if (!isAnyRewardsEnabled()) return

        val account = sypi.idleTimer.account
        // Skips loading when cash back is on and the account is PLCC or absent; a null account
        // counts as PLCC here.
        if (isCashBackRewardsEnabled() && (account?.isPlccCard != false)) return

        sypi.runInBackground {
            loadRewards()
            // Dispatched whether the load succeeded, failed or was skipped as already running.
            sypi.dispatchEvent(ApplyEvent.REWARDS)
        }
    }

    // View-model factories

    fun createRewardsCardModel(): CashBackRewardsView.RewardsSummary? =
        rewards?.let { CashBackRewardsView.RewardsSummary(it) }

    fun createProgressModel(): RewardsProgressModel? =
        rewards?.let { RewardsProgressModel(it) }

    // Internals

    private fun buildRequests(): Array<SypiRequest> = arrayOf(
        RequestFactory.buildRewardsBalanceRequest(),
        RequestFactory.buildRewardsCertificatesRequest()
    )

    fun hasRewards(): Boolean = rewards != null

    fun isCashBackRewardsEnabled(): Boolean = sypi.profileFlow.getConfigReader().getBoolean("cashBackRewards", false)

    fun isRewardsEnabled(): Boolean = sypi.profileFlow.getConfigReader().getBoolean("rewards", false)

    fun isAnyRewardsEnabled(): Boolean = isRewardsEnabled() || isCashBackRewardsEnabled() || isShopPointsEnabled()

    fun isShopPointsEnabled(): Boolean = sypi.profileFlow.getConfigReader().getBoolean("shopPoints", false)

    /**
     * Clears the loaded rewards and their load state.
     */
    fun reset() {
        // Loyalty state (loyaltyResponse, cardLoadState) is left untouched.
        rewards = null
        rewardsState = OffersLoadState.NOT_STARTED
    }
}
