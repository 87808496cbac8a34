package com.obrito.plugin

class CardFreezeManager constructor(private val sypi: SypiContext) {

    val isFreezeCardEnabled: Boolean
        get() = FeatureFlag.FreezeCard.isEnabled(sypi.profileFlow)

    /**
     * Both accessors lock this instance. The assignment and the analytics event in
     * updateFrozenStatus together are still not one atomic step.
     */
    var isFrozen: Boolean = false
        @Synchronized set
        @Synchronized get

    fun updateFrozenStatus(freeze: Boolean) {
        isFrozen = freeze
        sypi.eventTracker.buildLabeledEvent(
            "account",
            "freeze status",
            "$freeze"
        ).send()
    }

    /**
     * The More menu and the card hub offer freeze only with the freezeCard flag and a selected
     * account.
     */
    fun isFreezeCardAvailable(): Boolean =
        isFreezeCardEnabled && sypi.idleTimer.accountSnapshot != null

    fun isCardFrozen(): Boolean = isFrozen

    /**
     * The frozen state the server reports for the account, kept without an analytics event.
     */
    fun setCustomerFrozen(frozen: Boolean) {
        isFrozen = frozen
    }

    /**
     * Unlike updateFrozenStatus(false), this sends no analytics event.
     */
    fun unfreeze() {
        isFrozen = false
    }
}
