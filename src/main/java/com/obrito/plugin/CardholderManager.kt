package com.obrito.plugin

/**
 * Decides whether another authorized user may be added and starts the add-cardholder screen.
 * With the membership UI the user picks one of the eligible members; otherwise a blank form is
 * shown.
 */
class CardholderManager(
    private val sypi: SypiContext,
    private val params: CardholderParams
) {
    private var onUpdate: (() -> Unit)? = null

    /**
     * Called when an add could not be started, so the caller can restore what it changed before
     * asking for it (the toolbar's navigation icon).
     */
    fun setOnUpdateListener(listener: () -> Unit) {
        onUpdate = listener
    }

    /**
     * Needs a free authorized-user slot (the list screen's add button follows the same rule).
     * Without eligible members the membership UI shows the blank form.
     */
    fun isAddEnabled(): Boolean {
        return UserAccessState.hasRemaining
    }

    fun startAddUser() {
        if (!isAddEnabled()) {
            onUpdate?.invoke()
            return
        }
        val members: List<Profile?> = if (params.newUiEnabled) params.eligibleUsers else emptyList()
        sypi.activeView.navigate(AddCardholderPresenter(sypi, members))
    }
}
