/*
 * Loads and changes the e-statement enrollment for the current account. Network calls run on a
 * background runner, and results go into loadState, errorMessage, errorType and the enrollment
 * object. updateStatus sends a new delivery choice and then refetches the status; reload only
 * refetches. Both then dispatch ESTATEMENT events. A LOADING state acts as a guard, so a fetch
 * started while another runs returns at once without a request. Fields change under this object's
 * monitor, but the requests run outside it.
 */
package com.obrito.plugin;

import com.google.gson.JsonObject;
import com.obrito.plugin.model.EStatementEnrollment;

import java.util.List;

public class EStatementManager {
    public EStatementEnrollment enrollment = new EStatementEnrollment();
    public String errorMessage = "";
    public OffersLoadState loadState = OffersLoadState.NOT_STARTED;
    public CustomerType errorType = null;
    public final PlugInManager pluginContext;

    public EStatementManager(PlugInManager pluginContext) {
        this.pluginContext = pluginContext;
    }

    /**
     * Shows the active view's loading indicator around both requests, then dispatches status and
     * enrollment events. Trace for a 422 reply: errorType becomes BUSINESS and the state
     * LOAD_FAILED. The follow-up fetch keeps that message while loading and clears it if it
     * succeeds. isLoadedWithoutError then still reads false, because errorType stays set.
     */
    public void updateStatus(final StatementDelivery status) {
        pluginContext.runInBackground(() -> {
            pluginContext.getActiveView().showLoading();

            fetchEnrollment(status);
            refresh();

            pluginContext.dispatchEvent(ApplyEventListener.ApplyEvent.ESTATEMENT_STATUS);
            pluginContext.dispatchEvent(ApplyEventListener.ApplyEvent.ESTATEMENT_ENROLLMENT);

            pluginContext.getActiveView().hideLoading();
        });
    }

    /**
     * Returns without a request if a load is running; otherwise it marks LOADING and clears the
     * message before sending the delivery choice. Status 422 records BUSINESS and any other
     * failure records OTHER. Success writes the chosen code into the existing enrollment instead
     * of refetching it.
     */
    public final void fetchEnrollment(StatementDelivery statementDelivery) {
        synchronized (this) {
            if (loadState == OffersLoadState.LOADING) {
                return;
            }
            loadState = OffersLoadState.LOADING;
            errorMessage = "";
        }

        ApiResponse response = ApiResponse.fromRequest(EbillsEnrollmentRequests.createEnrollmentSetRequest(statementDelivery));
        JsonObject json = response.getRawJson();
        if (isErrorResponse(response.getStatusCode(), json, response.getMessageText())) {
            if (response.getStatusCodeValue() == 422) {
                this.errorType = CustomerType.BUSINESS;
            } else {
                this.errorType = CustomerType.OTHER;
            }
            markFailed(response.getMessageText());
        } else {
            applyStatus(statementDelivery);
        }
    }

    public void reload() {
        pluginContext.runInBackground(() -> {
            fetchStatus();
            pluginContext.dispatchEvent(ApplyEventListener.ApplyEvent.ESTATEMENT_STATUS);
        });
    }

    /**
     * Same LOADING guard as fetchEnrollment; a successful reply replaces the whole enrollment
     * object through loadFromJson.
     */
    public final void fetchStatus() {
        synchronized (this) {
            if (loadState == OffersLoadState.LOADING) {
                return;
            }
            // a previous failure keeps its message until the next load finishes
            if (loadState != OffersLoadState.LOAD_FAILED) {
                errorMessage = "";
            }
            loadState = OffersLoadState.LOADING;
        }

        ApiResponse response = ApiResponse.fromRequest(EbillsEnrollmentRequests.createEnrollmentGetRequest());
        JsonObject json = response.getRawJson();
        if (isErrorResponse(response.getStatusCode(), json, response.getMessageText())) {
            markFailed(response.getMessageText());
        } else {
            loadFromJson(json);
        }
    }

    public final void applyStatus(StatementDelivery statementDelivery) {
        synchronized (this) {
            enrollment.updateEnrollmentStatus(statementDelivery.getCode());
            loadState = OffersLoadState.LOAD_SUCCEED;
        }
    }

    public final void refresh() {
        fetchStatus();
    }

    public final void markFailed(String errorMessage) {
        synchronized (this) {
            this.errorMessage = errorMessage;
            this.loadState = OffersLoadState.LOAD_FAILED;
        }
    }

    /**
     * Any of three conditions means failure: a status code other than 200, a null body, or a
     * message other than SUCCESS, compared ignoring case. The message is read only when the first
     * two pass, so a null message throws only on a 200 reply with a body.
     */
    public final boolean isErrorResponse(String statusCode, JsonObject response, String message) {
        return !"200".equalsIgnoreCase(statusCode) || response == null || !message.equalsIgnoreCase("SUCCESS");
    }

    /**
     * Builds the new enrollment outside the monitor and swaps it in, so synchronized readers see
     * either the old or the new object. The analytics label comes from getEnrollmentStatus, which
     * rereads the field under the monitor.
     */
    public final void loadFromJson(JsonObject json) {
        EStatementEnrollment enrollment = new EStatementEnrollment(json);
        synchronized (this) {
            this.enrollment = enrollment;
            this.errorMessage = "";
            this.loadState = OffersLoadState.LOAD_SUCCEED;
        }

        if (enrollment.getEnrollmentStatus() != null) {
            pluginContext.getEventTracker().buildLabeledEvent("account", "estatement status", getEnrollmentStatus()).send();
        }
    }

    /**
     * Sets errorMessage to null rather than the empty string the load paths use; hasErrorMessage
     * treats both as no error.
     */
    public synchronized void reset() {
        loadState = OffersLoadState.NOT_STARTED;
        enrollment = new EStatementEnrollment();
        errorMessage = null;
        errorType = null;
    }

    public synchronized List getEnrollmentTypes() {
        return enrollment.getEnrollmentTypes();
    }

    /**
     * Null when no status is known; otherwise lowercased, so ELECTRONIC becomes electronic.
     */
    public String getEnrollmentStatus() {
        synchronized (this) {
            if (enrollment.getEnrollmentStatus() != null) {
                return enrollment.getEnrollmentStatus().toLowerCase();
            }
        }
        return null;
    }

    public synchronized String getErrorMessage() {
        return errorMessage;
    }

    /**
     * True when the last load or update left a non-empty error message.
     */
    public synchronized boolean hasErrorMessage() {
        return errorMessage != null && !errorMessage.isEmpty();
    }

    public synchronized OffersLoadState getLoadState() {
        return loadState;
    }

    /**
     * NOT_STARTED also counts, so the state before the first fetch reads as loading.
     */
    public synchronized boolean isLoading() {
        return (loadState == OffersLoadState.LOADING || loadState == OffersLoadState.NOT_STARTED);
    }

    public synchronized boolean isBusiness() {
        return errorType == CustomerType.BUSINESS;
    }

    public synchronized StatementDelivery getEnrollmentStatusType() {
        return enrollment.getEnrollmentStatusType();
    }

    /**
     * ELECTRONIC_AND_PAPER makes both isElectronic and isPaper true.
     */
    public synchronized boolean isElectronic() {
        return ((enrollment.getEnrollmentStatusType() == StatementDelivery.ELECTRONIC)
                || ((enrollment.getEnrollmentStatusType() == StatementDelivery.ELECTRONIC_AND_PAPER)));
    }

    public synchronized boolean isPaper() {
        return ((enrollment.getEnrollmentStatusType() == StatementDelivery.PAPER)
                || ((enrollment.getEnrollmentStatusType() == StatementDelivery.ELECTRONIC_AND_PAPER)));
    }

    /**
     * loaded successfully and no error type recorded
     */
    public synchronized boolean isLoadedWithoutError() {
        return loadState == OffersLoadState.LOAD_SUCCEED && errorType == null;
    }
}
