/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.AuthenticatorBuilder,
 * which no registry serves: puts the app's start and finish steps into an Authenticator.
 */
package com.prove.sdk.mobileauth;

import android.content.Context;

import com.prove.sdk.mobileauth.process.FinishStep;
import com.prove.sdk.mobileauth.process.StartStep;

public final class AuthenticatorBuilder {

    private final Context context;
    private final AuthConfig config;
    private StartStep startStep;
    private FinishStep finishStep;

    private AuthenticatorBuilder(Context context, AuthConfig config) {
        this.context = context;
        this.config = config;
    }

    public static AuthenticatorBuilder builder(Context context, AuthConfig config) {
        return new AuthenticatorBuilder(context, config);
    }

    public AuthenticatorBuilder withCustomStartStep(StartStep step) {
        this.startStep = step;
        return this;
    }

    public AuthenticatorBuilder withCustomFinishStep(FinishStep step) {
        this.finishStep = step;
        return this;
    }

    public Authenticator build() {
        if (startStep == null || finishStep == null) {
            throw new IllegalStateException("Both the start and the finish step are required");
        }
        return new Authenticator(context, config, startStep, finishStep);
    }
}
