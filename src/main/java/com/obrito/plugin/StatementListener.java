package com.obrito.plugin;

/**
 * Events of the statements list. Tapping a statement row selects its billing cycle; the paperless
 * prompt asks to switch to eStatements.
 */
public interface StatementListener {

    void onBillingCycleSelected(BillingCycle selected);

    void onPaperlessRequested();

    /**
     * A tapped row opens the statement of that billing cycle.
     */
    default void onStatementSelected(BillingCycle statement) {
        onBillingCycleSelected(statement);
    }
}
