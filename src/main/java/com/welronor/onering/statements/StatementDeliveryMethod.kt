package com.welronor.onering.statements

/**
 * Enumeration representing the possible categories of statement delivery methods.
 */
enum class StatementDeliveryMethod {
    /**
     * Declaration order sets the ordinals, so reordering changes ordinal and compareTo results.
     */
    ELECTRONIC,

    ELECTRONIC_AND_PAPER,

    PAPER
}
