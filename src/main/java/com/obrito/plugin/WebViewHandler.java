/*
 * Holds the statements state that screens read: the billing cycles, their load state and error
 * text, and the saved URI of the last downloaded statement. fetchStatements asks
 * StatementDatesService for the cycles, updates the fields and dispatches the event on both
 * success and failure. fetchStatement runs in the background: it decodes the reply, saves it
 * through PdfStatementOpener and then dispatches its result. The fields are volatile because the
 * background task and the service callbacks write them while other code reads them. reset puts
 * each field back to its starting value.
 */
package com.obrito.plugin;

import android.net.Uri;
import android.util.Base64;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The statements store: the account's billing cycles (statement dates, request
 * "statement_dates") and the PDF of one statement (request "statement_pdf" with the cycle's date;
 * the reply's "pdf" is the document in Base64). Results are announced as PDF_STATEMENTS_SERVICE,
 * PDF_STATEMENTS_FETCH_FINISHED and PDF_ERROR.
 */
public class WebViewHandler {

    public final PlugInManager sypi;
    /**
     * Starts as an empty immutable list. This class replaces the list rather than changing it in
     * place.
     */
    public volatile List<BillingCycle> statements = Collections.emptyList();
    public volatile OffersLoadState loadState = OffersLoadState.NOT_STARTED;
    public volatile String errorMessage = "";
    public volatile Uri pdfUri = null;

    public WebViewHandler(PlugInManager sypi) {
        this.sypi = sypi;
    }

    public void fetchStatements() {
        // Set before the request, so readers see LOADING while it runs.
        loadState = OffersLoadState.LOADING;
        new StatementDatesService(sypi).requestStatementDates(new StatementDatesService.StatementDatesCallback() {
            @Override
            public void onStatementDates(List<BillingCycle> statementDates) {
                // Copied so that later changes to the service's list do not reach this one.
                statements = new ArrayList<>(statementDates);
                errorMessage = "";
                loadState = OffersLoadState.LOAD_SUCCEED;
                sypi.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_STATEMENTS_SERVICE);
            }

            @Override
            public void onResponse(ApiResponse response) {
                // A failure keeps the previous statements list; only the message and the state
                // change.
                errorMessage = response.messageText;
                loadState = OffersLoadState.LOAD_FAILED;
                sypi.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_STATEMENTS_SERVICE);
            }
        });
    }

    /** Downloads the statement of the cycle with this date and saves it for opening. */
    public void fetchStatement(String dateFilter) {
        sypi.runInBackground(() -> {
            try {
                SypiRequest request = sypi.newRequest("statement_pdf");
                request.markProfileIdPending();
                request.addParam("date", dateFilter);
                JsonObject reply = request.execute();
                String pdf = JsonTool.getStringOrEmpty(reply, "pdf");
                // An empty "pdf" value leaves uri null without any decoding.
                Uri uri = pdf.isEmpty() ? null
                        : new PdfStatementOpener(sypi).savePdfAndGetUri(Base64.decode(pdf, Base64.DEFAULT));
                if (uri != null) {
                    pdfUri = uri;
                    sypi.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_STATEMENTS_FETCH_FINISHED);
                } else if (pdf.isEmpty()) {
                    // savePdfAndGetUri reports its own failures.
                    sypi.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_ERROR);
                }
            } catch (Throwable t) {
                // Any throwable is logged and reported as PDF_ERROR, including a failed request or
                // a Base64 decode that rejects its input.
                SypiLog.logStackTrace(t);
                sypi.dispatchEvent(ApplyEventListener.ApplyEvent.PDF_ERROR);
            }
        });
    }

    public List<BillingCycle> getStatements() {
        return statements;
    }

    public List<BillingCycle> getBillingCycles() {
        return statements;
    }

    /**
     * The cycle shown while no filter is chosen: recent activity, the unspecified cycle, whose
     * label ActivityView recognises.
     */
    public BillingCycle getDefaultBillCycle() {
        return new BillingCycle("Recent Activity", "-1", false, false);
    }

    public boolean isEStatementsAvailable() {
        // True if any cycle offers an e-bill. An empty list gives false, as before a load or after
        // reset.
        for (BillingCycle cycle : statements) {
            if (cycle.isEBillAvailable()) {
                return true;
            }
        }
        return false;
    }

    public Uri getPdfUri() {
        return pdfUri;
    }

    public OffersLoadState getLoadState() {
        return loadState;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void reset() {
        statements = Collections.emptyList();
        loadState = OffersLoadState.NOT_STARTED;
        errorMessage = "";
        pdfUri = null;
    }

    public void clear() {
        reset();
    }
}
