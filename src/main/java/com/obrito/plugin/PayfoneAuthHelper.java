/*
 * Runs a carrier-based mobile authentication through the Prove SDK and turns the outcome into
 * apply-flow requests. checkAuthPossible lazily creates an Authenticator whose start and finish
 * steps call back into this class to send pf_target_url and pf_auth_data requests.
 * checkEligibility runs authenticate and sets payfoneEligible when the returned action is
 * payfoneEligibility. buildLastFourSsnRequest uses that flag to decide whether to build a
 * pf_last_four_ssn request, and parseUserInfo maps returned user_info onto FormData. Every request
 * carries the carrier name read at construction, and the authenticator and flag are guarded by the
 * instance lock.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.prove.sdk.core.AsyncResult;
import com.prove.sdk.mobileauth.AuthConfig;
import com.prove.sdk.mobileauth.AuthProcessException;
import com.prove.sdk.mobileauth.Authenticator;
import com.prove.sdk.mobileauth.AuthenticatorBuilder;
import com.prove.sdk.mobileauth.process.FinishStep;
import com.prove.sdk.mobileauth.process.StartStep;
import com.obrito.plugin.utility.SypiLog;

import java.util.concurrent.TimeUnit;

public class PayfoneAuthHelper {
    public final PlugInManager context;
    public final String carrier;
    public Authenticator authenticator;
    public boolean payfoneEligible = false;

    public PayfoneAuthHelper(PlugInManager context) {
        if (context == null) {
            throw new IllegalArgumentException("arguments can not be null");
        }
        this.context = context;
        // Read once, so a later carrier change in the prefill manager does not reach requests from
        // this helper.
        carrier = context.getPreFillManager().getCarrierName();
    }

    public boolean isApplyPayfoneEnabled() {
        return context.getProfileFlow().getConfigReader().getBoolean("applyPayfone", false);
    }

    public final SypiRequest buildPrefillRequest() {
        SypiRequest request = createCarrierRequest("pf_last_four_ssn");
        // Sends opt_out_prefill true. buildLastFourSsnRequest uses the same action with false and
        // the SSN digits.
        request.addParam("opt_out_prefill", Boolean.TRUE);
        return request;
    }

    public void sendPrefill() {
        buildPrefillRequest().submitAsync();
    }

    public boolean checkAuthPossible() {
        synchronized (this) {
            if (authenticator == null) {
                authenticator = createAuthenticator();
            }
            try {
                // Eligibility is cleared before every possibility check, so it must be set again
                // by a later checkEligibility.
                payfoneEligible = false;
                // A normal return is treated as possible and AuthProcessException as not possible.
                authenticator.isAuthenticationPossible();
                return true;
            } catch (AuthProcessException ape) {
                return false;
            }
        }
    }

    public void clearState() {
    }

    /**
     * Starts with no authenticator and no eligibility; checkAuthPossible creates the
     * authenticator when a flow first needs it.
     */
    public synchronized void init() {
        authenticator = null;
        payfoneEligible = false;
    }

    public final Authenticator createAuthenticator() {
        // 8 seconds is 8000 ms, used for both the blocking and the connection timeout.
        int timeout = (int) TimeUnit.SECONDS.toMillis(8);
        // The SDK invokes these custom steps while authenticate runs, and each one answers with an
        // AsyncResult built from a backend request in this class.
        return AuthenticatorBuilder.builder(context.getAppContext(), AuthConfig.builder().blockingTimeout(timeout).connectionTimeout(timeout).build()).withCustomStartStep((input, authContext) -> {
            return startAuthStep(input);
        }).withCustomFinishStep((input, authContext) -> {
            return finishAuthStep(input);
        }).build();
    }

    public synchronized void checkEligibility() {
        // With no authenticator, either before checkAuthPossible or after init, nothing runs and
        // the flag keeps its value.
        if (authenticator != null) {
            try {
                // Any failure here, including the cast, is logged and leaves payfoneEligible
                // unchanged.
                JsonObject response = (JsonObject) authenticator.authenticate();
                String descriptor = new ApiResponse(response).getAction();
                if ("payfoneEligibility".equalsIgnoreCase(descriptor)) {
                    payfoneEligible = true;
                }
            } catch (Throwable t) {
                SypiLog.logStackTrace(t);
            }
        }
    }

    public SypiRequest buildLastFourSsnRequest(String lastFourSsn) {
        synchronized (this) {
            // && binds tighter than ||, so this reads (eligible and SSN non-empty) or mock card
            // added. With the mock flag set, a request is built even for an empty SSN.
            if (payfoneEligible && !TextUtils.isEmpty(lastFourSsn) || MockConfig.getInstance().isCardAdded()) {
                SypiRequest request = createCarrierRequest("pf_last_four_ssn");
                request.addParam("last_four_ssn", lastFourSsn);
                request.addParam("opt_out_prefill", Boolean.FALSE);
                request.markCarrierRequest();
                if (MockConfig.getInstance().isCardAdded()) {
                    request.addParam("mock", "default");
                }
                return request;
            }
            // null means no request could be built, so callers must check for it.
            return null;
        }
    }

    public final SypiRequest createCarrierRequest(String action) {
        SypiRequest req = context.newRequest(action);
        req.addParam("carrier", carrier);
        return req;
    }

    public final synchronized AsyncResult finishAuthStep(FinishStep.Input input) {
        try {
            SypiRequest request = createCarrierRequest("pf_auth_data");
            request.markCarrierRequest();
            request.addParam("VFP", input.getVfp());
            return AsyncResult.completed(request.execute());
        } catch (Exception e) {
            // Failures are returned inside the AsyncResult rather than thrown, so the SDK sees a
            // failed step.
            return AsyncResult.completedExceptionally(e);
        }
    }

    public final synchronized AsyncResult startAuthStep(StartStep.Input input) {
        try {
            SypiRequest request = createCarrierRequest("pf_target_url");
            request.markCarrierRequest();
            request.addParam("cellular_device_ip", input.getDeviceDescriptor().getIp());
            String url = JsonTool.getStringOrNull(request.execute(), "redirect_target_url");
            // A missing or empty redirect URL fails the step with ApiException instead of
            // completing with an empty string.
            if (TextUtils.isEmpty(url)) {
                return AsyncResult.completedExceptionally(new ApiException("Empty redirect url"));
            }
            return AsyncResult.completed(url);
        } catch (Exception e) {
            return AsyncResult.completedExceptionally(e);
        }
    }

    public FormData parseUserInfo(JsonObject response) {
        synchronized (this) {
            JsonObject userInfo = JsonTool.getJsonObject(response, "user_info");
            // Returns null when user_info is absent. Otherwise it fills a new FormData, mapping
            // postal_code to zip code and phone_number to primary phone.
            if (userInfo != null) {
                FormData formData = new FormData();
                formData.setFirstName(JsonTool.getStringOrEmpty(userInfo, "first_name"));
                formData.setLastName(JsonTool.getStringOrEmpty(userInfo, "last_name"));
                formData.setAddress1(JsonTool.getStringOrEmpty(userInfo, "address1"));
                formData.setAddress2(JsonTool.getStringOrEmpty(userInfo, "address2"));
                formData.setCity(JsonTool.getStringOrEmpty(userInfo, "city"));
                formData.setState(JsonTool.getStringOrEmpty(userInfo, "state"));
                formData.setZipCode(JsonTool.getStringOrEmpty(userInfo, "postal_code"));
                formData.setPrimaryPhone(JsonTool.getStringOrEmpty(userInfo, "phone_number"));
                formData.setSsn(JsonTool.getStringOrEmpty(userInfo, "ssn"));
                formData.setEmailAddress(JsonTool.getStringOrEmpty(userInfo, "email_address"));
                return formData;
            }
            return null;
        }
    }
}
