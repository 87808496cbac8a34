/*
 * Presents the activity and statements tab screen. It builds a StatementsTabView, loads the
 * statement list through the WebViewHandler cache, and renders a loading, list or error state from
 * the cache's load state. It registers for ApplyEvent notifications when constructed and reacts
 * only while it is the current presenter: it re-renders when statements arrive and opens or
 * reports PDFs on PDF events. The view is held weakly, so each view method returns early once the
 * view is gone. Picking a billing cycle starts a single-statement fetch, and that fetch's
 * completion event leads to openStatementPdf.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows a list of statements
 */
public class StatementsPresenter implements
        ViewProvider,
        ApplyEventListener,
        ToolbarConfigurable,
        BackHandler {

    public final WebViewHandler statementStore;
    public final PlugInManager host;
    public final ActivityPresenter viewBinder;
    public ToolbarControl toolbarHost;
    public int selectedTab;
    public List statements;
    public BillingCycle summary = new BillingCycle(new JsonObject());  // initialize to empty summary
    /**
     * Starts out empty, so methods called before createView see null and return early.
     */
    public WeakReference<StatementsTabView> viewRef = new WeakReference<>(null);
    public StatementDelivery deliveryType;
    public final StyleService strings;
    public final EStatementManager settings;
    /**
     * Set when the statements tab is selected; the next renderView then sends the screen analytics
     * through updateAlert, which clears it.
     */
    public boolean pendingRefresh = false;
    public boolean replacingView = false;

    public StatementsPresenter(PlugInManager host, int selectedTab) {
        this.host = host;
        statementStore = host.getWebViewHandler();
        // Registers at construction; handleEvent ignores events unless this presenter is the
        // current one.
        host.registerApplyEventListener(this);
        strings = host.getProfileFlow();
        this.selectedTab = selectedTab;
        settings = host.getLocationManager();
        viewBinder = new ActivityPresenter(host);
    }

    @Override
    public StatementsTabView createView(Context context) {
        ActivityView activityView = viewBinder.createView(context);
        StatementsTabView tabView = new StatementsTabView(context, host, activityView, selectedTab);
        // The old view loses its listener, and replacingView is passed to updateFilterLabel on
        // later renders.
        StatementsTabView oldTabView = viewRef.get();
        if (oldTabView != null) {
            replacingView = true;
            oldTabView.clearListener();
        }
        viewRef = new WeakReference<>(tabView);
        tabView.setListener(this);

        // Both calls read viewRef, so they must come after the new view is stored above.
        resetView();
        loadStatements();
        return tabView;
    }

    public final void resetView() {
        StatementsTabView tabView = viewRef.get();
        if (tabView == null) return;
        tabView.populateTabs();
    }

    public final void loadStatements() {
        final StatementsTabView tabView = viewRef.get();
        if (tabView == null) return;
        StatementsView view = tabView.getStatementsView();
        WebViewHandler cache = host.getWebViewHandler();

        // Fetches only when the cache is empty and no fetch is running; otherwise it renders the
        // current state. An empty list after a completed load therefore starts a new fetch on
        // every call.
        if (cache.getStatements().isEmpty() && OffersLoadState.LOADING != cache.getLoadState()) {
            cache.fetchStatements();
            tabView.transactionsView.showLoading();
            view.showProgress();
        } else {
            renderView();
        }
    }

    public final void renderView() {
        StatementsTabView tabView = viewRef.get();
        if (tabView == null) return;
        StatementsView view = tabView.getStatementsView();
        EStatementManager settings = host.getLocationManager();
        TransactionRepository menu = host.getMenuController();
        WebViewHandler cache = host.getWebViewHandler();
        statements = cache.getStatements();
        deliveryType = settings.getEnrollmentStatusType();

        // Three outcomes: LOAD_SUCCEED shows the list and filter, LOADING shows the spinner, and
        // any other state, such as LOAD_FAILED, shows the cache's error message.
        if (cache.getLoadState() == OffersLoadState.LOAD_SUCCEED) {
            view.setStatements(statements);
            tabView.transactionsView.hideLoadingState();
            tabView.transactionsView.showActivityList();
            tabView.statementsView.hideProgress();
            viewBinder.configureFilter(tabView.transactionsView);
            tabView.transactionsView.updateFilterLabel(cache.getDefaultBillCycle(), replacingView);
            // The flag is true only when the menu controller has a non-empty default account id.
            tabView.transactionsView.setLoadingVisible(!TextUtils.isEmpty(menu.getDefaultAccountId()));
        } else if (cache.getLoadState() == OffersLoadState.LOADING) {
            tabView.transactionsView.showLoading();
        } else {
            view.showMessage(cache.getErrorMessage());
            tabView.statementsView.hideProgress();
        }

        if(pendingRefresh) {
            updateAlert();
        }
    }

    public final void openStatementPdf() {
        // summary is the last selected billing cycle, or the empty cycle created with this
        // presenter if none has been selected.
        host.getEventTracker().buildScreenView("statement_pdf").cd1("billing cycle date "+summary.getValue()).send();
        new PdfStatementOpener(host).open(statementStore.getPdfUri());
    }

    public final void showPdfError() {
        host.getActiveView().hideLoading();
        String errorMessage = host.getProfileFlow().getRef("activity", "pdfStatement", "pdfErrorBody").getValue();
        ErrorDialogs.showTitledDialog(errorMessage,
                                     host.getProfileFlow().getRef("activity", "pdfStatement", "pdfErrorTitle").getValue());
        host.getEventTracker().buildScreenView("statement error alert").cd7(errorMessage).send();
    }

    public StatementListener statementListener = new StatementListener() {
        @Override
        public void onBillingCycleSelected(BillingCycle selected) {
            // setDateFilter starts fetchStatement for the chosen cycle, and the resulting PDF
            // event is handled in handleEvent. Tracking adds the change-of-terms dimension only
            // for such cycles.
            summary = selected;
            host.getActiveView().hideLoading();
            setDateFilter(summary.getValue());
            if (selected.getChangeInTerms()) {
                host.getEventTracker().buildLabeledEvent("statements", "view statement", "tap")
                        .cd1("billing cycle date " + summary.getValue())
                        .cd2("change of terms")
                        .send();
            } else {
                host.getEventTracker().buildLabeledEvent("statements", "view statement", "tap")
                        .cd1("billing cycle date " + summary.getValue())
                        .send();
            }
        }

        @Override
        public void onPaperlessRequested() {
            // Only paper-delivery users are sent to the account screen; for others the tap does
            // nothing.
            if (settings.isPaper()) {
                host.getEventTracker().buildLabeledEvent("statements", "go paperless", "tap").send();
                host.getActiveView().navigate(FlowScreen.ACCOUNT, new ActivationLoadScreen(host));
            }
        }
    };

    public void updateAlert() {
        final StatementsTabView tabView = viewRef.get();
        if (tabView == null) return;
        TrackingEvent builder = host.getEventTracker().buildScreenView("statements");
        String alertMessage = null;
        // A failed load reports the error-alert screen with the message. An empty list for
        // non-paper delivery reports the message on the normal screen. Any other case sends the
        // normal screen with no message. statements is set by renderView, which calls this.
        if (host.getWebViewHandler().getLoadState() == OffersLoadState.LOAD_FAILED) {
            builder = host.getEventTracker().buildScreenView("statements error alert");
            alertMessage = tabView.getStatementsView().getStatementMessageText();
        } else if (statements.isEmpty() && StatementDelivery.PAPER != deliveryType) {
            alertMessage = tabView.getStatementsView().getStatementMessageText();
        }

        if (alertMessage != null) builder.cd7(alertMessage);
        builder.send();
        pendingRefresh = false;
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        Toolbar bar = control.getToolbar();
        strings.getRef("activity", "screenTitle").applyToolbar(bar);
        // Kept so that setDateFilter can set a subtitle later; before this call, subtitles are
        // skipped.
        toolbarHost = control;
    }

    public void setDateFilter(String dateFilter) {
        if (toolbarHost != null) {
            // The subtitle is a fixed title string, not the dateFilter value.
            String subtitle = strings.getRef("activity", "pdfStatement", "statementsTitle").getValue();
            toolbarHost.setSubtitle(subtitle);
        }
        host.getWebViewHandler().fetchStatement(dateFilter);
    }

    public void selectTab(int position) {
        // Position 0 is the activity tab and any other position counts as statements; the tap
        // event is sent only when the tab actually changes.
        String tabName = (position == 0) ? "activity" : "statements";
        if (selectedTab != position) host.getEventTracker().buildLabeledEvent("activity", tabName, "tap").send();
        // The activity tab refreshes filter state at once, while the statements tab defers its
        // screen analytics to the next renderView.
        if (position != 1) {
            viewBinder.updateFilterState();
        } else {
            pendingRefresh = true;
        }
        selectedTab = position;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    public void onPause() {}

    @Override
    public void handleEvent(ApplyEvent event) {
        if (host.getActiveView().getCurrentPresenter() != this) return;

        switch (event) {
            case PDF_STATEMENTS_SERVICE:
                resetView();
                renderView();
                break;
            case PDF_STATEMENTS_FETCH_FINISHED:
            // A finished statement fetch and a permissions event both lead to opening the PDF.
            case PDF_PERMISSIONS:
                openStatementPdf();
                break;
            case PDF_ERROR:
                showPdfError();
                break;
        }
    }

}
