/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.process.FinishStep, which
 * no registry serves: the app's step that hands the verification fingerprint (VFP) got from the
 * redirect URL to its server.
 */
package com.prove.sdk.mobileauth.process;

import com.prove.sdk.core.AsyncResult;

public interface FinishStep {

    AsyncResult<?> execute(Input input, AuthContext authContext);

    final class Input {
        private final String vfp;

        public Input(String vfp) {
            this.vfp = vfp;
        }

        public String getVfp() {
            return vfp;
        }
    }
}
