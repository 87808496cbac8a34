/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.AuthConfig, which no
 * registry serves: the timeouts of an authentication, in milliseconds.
 */
package com.prove.sdk.mobileauth;

public final class AuthConfig {

    public final int blockingTimeout;
    public final int connectionTimeout;

    private AuthConfig(Builder builder) {
        this.blockingTimeout = builder.blockingTimeout;
        this.connectionTimeout = builder.connectionTimeout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int blockingTimeout = 10000;
        private int connectionTimeout = 10000;

        public Builder blockingTimeout(int millis) {
            this.blockingTimeout = millis;
            return this;
        }

        public Builder connectionTimeout(int millis) {
            this.connectionTimeout = millis;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
