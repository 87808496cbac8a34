package com.obrito.plugin;

/**
 * Test hook of the phone pre-fill path: with a mock card added, the last-four-SSN request is sent
 * even without eligibility, marked "mock":"default" for the server. Off unless a test turns it on.
 */
public final class MockConfig {

    private static final MockConfig INSTANCE = new MockConfig();

    private volatile boolean cardAdded;

    private MockConfig() {
    }

    public static MockConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCardAdded() {
        return cardAdded;
    }

    public void setCardAdded(boolean cardAdded) {
        this.cardAdded = cardAdded;
    }
}
