/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.process.AuthContext,
 * which no registry serves: what a step may know of the authentication running it.
 */
package com.prove.sdk.mobileauth.process;

public final class AuthContext {

    private final long startedAt = System.currentTimeMillis();

    public long getStartedAt() {
        return startedAt;
    }
}
