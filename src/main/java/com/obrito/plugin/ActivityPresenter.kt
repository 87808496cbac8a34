/*
 * Presents the card activity (transaction) screen. It builds an ActivityView and binds it to the
 * current CardActivityLoader. It binds again when apply events arrive from sypi or BillingCycle
 * events arrive on the event bus. The view is held only by weak reference and replaced on each
 * createView, so every posted callback reads it again and does nothing once it is gone.
 * transactionState holds the loader for the selected bill cycle. showTransaction swaps it, and
 * bindView then sets the filter button and renders the load state. Taps on items, the filter and
 * retry come back here through the view listener and adapter, and each sends an analytics event.
 */
package com.obrito.plugin

import android.content.Context
import android.text.TextUtils
import android.view.View
import java.lang.ref.WeakReference

class ActivityPresenter(private val sypi: SypiContext)
    : ViewProvider, ApplyEventListener, EventBusHelper.EventSubscriber, ToolbarConfigurable, ActivityView.ActivityViewListener {

    /**
     * Starts empty, so the first createView has no old view to detach. A weak reference lets the
     * view be collected while this presenter still exists.
     */
    private var activityRef: WeakReference<ActivityView> = WeakReference(null)
    private val transactionService: TransactionRepository = sypi.menuController
    /**
     * Loader for the bill cycle being shown. It begins as the service's default set and is
     * replaced only by showTransaction, under a lock on this presenter.
     */
    private var transactionState: CardActivityLoader = transactionService.defaultTransactions
    /**
     * Read once at construction. It decides whether the filter button can appear, whether paging
     * runs, and which adapter class createStyler builds.
     */
    private val showFilter: Boolean = transactionService.isFilterByBillCycle

    /**
     * Registers as soon as the presenter exists, so loader results (handleEvent) and chosen bill
     * cycles (onEvent) reach it even before a view is created.
     */
    init {
        sypi.registerApplyEventListener(this)
        EventBusHelper.subscribe(this)
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    override fun createView(context: Context): ActivityView {
        // Detaches the previous view's listener so a replaced view no longer calls back into this
        // presenter.
        activityRef.get()?.clearListener()

        val view = newView(context)
        view.setListener(this)
        view.applyStyle(sypi.profileFlow, showFilter)

        bindView(view)

        activityRef = WeakReference(view)
        return view
    }

    fun newView(context: Context): ActivityView {
        return ActivityView(context)
    }

    fun bindView(view: ActivityView) {
        configureFilter(view)
        renderState(view)
    }

    /**
     * The button shows only when filtering is enabled and at least one billing cycle exists;
     * otherwise control falls through to GONE. With an unspecified cycle, the label offers
     * filtering and the recent-activity line shows. With a chosen cycle, the label offers clearing
     * instead.
     */
    fun configureFilter(view: ActivityView) {
        if (showFilter) {
            val dates = sypi.webViewHandler.billingCycles
            if (dates.isNotEmpty()) {
                view.setFilterButtonVisibility(View.VISIBLE)

                if (BillingCycle.CREATOR.isUnspecified(transactionState.billCycleOrDefault)) {
                    view.setRecentActivityFilterVisible(true)
                    view.showFilterLabel()
                } else {
                    view.setRecentActivityFilterVisible(false)
                    view.showClearLabel()
                }

                // The label text comes from the current cycle id in both branches.
                view.setFilterLabelText(transactionState.billCycleId)
                return
            }
        }

        view.setFilterButtonVisibility(View.GONE)
    }

    /**
     * A BillingCycle posted on the event bus switches the list to that cycle; other event types
     * are ignored. The work is posted to the UI thread because it touches the view.
     */
    override fun onEvent(event: Any, os: Array<Any>) {
        if (event is BillingCycle) {
            sypi.postToUiThread {
                val view = activityRef.get() ?: return@postToUiThread
                view.setStickyHeaderVisibility(View.GONE)
                showTransaction(view, event)
            }
        }
    }

    /**
     * The same button toggles. While a cycle is selected, a tap clears it. Otherwise it opens the
     * filter screen with the current cycle and the available cycles, but only if at least one
     * cycle exists. The tap analytics event is sent only on this opening path.
     */
    override fun onFilterClicked() {
        if (!BillingCycle.CREATOR.isUnspecified(transactionState.billCycleOrDefault)) {
            clearFilter()
            return
        }

        sypi.getEventTracker().buildLabeledEvent("activity", "filter", "tap").send()
        val dates = sypi.webViewHandler.billingCycles
        if (dates.isNotEmpty()) {
            sypi.getDataStore().navigate(FilterBuilder.build(transactionState.billCycleOrDefault, dates), "activityFilter")
        }
    }

    /**
     * #########################
     * ### activity adapter   ###
     * ##########################
     */

   internal fun createStyler(): TransactionListAdapter {

        // Filtered accounts get TransactionListAdapter and the others get MessageListAdapter,
        // which is typed as a TransactionListAdapter. This presenter is the item click listener,
        // so taps return through onItemSelected.
        val adapter: TransactionListAdapter  = if (showFilter) TransactionListAdapter() else MessageListAdapter()
        adapter.styleService = sypi.profileFlow
        adapter.setOnItemClickListener(this)

        return adapter
    }

    /**
     * #####################
     * ### toolbar config ###
     * ######################
     */

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // Sets both the toolbar title text and its description from the activity screenTitle style
        // entry.
        sypi.profileFlow.getRef("activity", "screenTitle").setTextAndDescription(toolbarControl.getScreenTitle())
    }

    /**
     * #########################
     * ### view state events  ###
     * ##########################
     */

    fun updateFilterState() {

        // Sends one analytics screen view per successful render. A default cycle sends the plain
        // activity screen and a chosen cycle sends the filter screen. With no transactions, an
        // empty error message is tracked as a retrieval failure; a non-empty one is tracked as "no
        // activity" with that message attached.
        if (transactionState.hasTransactions()) {
            if (BillingCycle.CREATOR.isUnspecified(transactionState.billCycleOrDefault)) {
                // analytics
                sypi.getEventTracker().buildScreenView("activity").send()

            } else {
                // analytics
                sypi.getEventTracker().buildScreenView("activity filter").send()
            }

        } else {
            val message = transactionState.errorMessage

            if (message.isEmpty()) {
                trackRetrieveFailure()
            } else {
                showFailure(message)
            }
        }
    }

    fun showFailure(message: String) {
        sypi.getEventTracker().buildScreenView("no activity").cd7(message).send()
    }

    fun trackRetrieveFailure() {
        sypi
                .getEventTracker()
                .buildScreenView("retrieve activity failure")
                .cd7(transactionState.errorMessage)
                .send()
    }


    /**
     * #########################
     * ### view action events###
     * ##########################
     */

    override fun onRetry() {
        // Reset and reload happen only while a view exists, but the refresh tap is tracked either
        // way.
        val view = activityRef.get()
        if (view != null) {
            transactionState.reset()
            // Passing the current cycle keeps any active filter across the retry.
            showTransaction(view, transactionState.billCycleOrDefault)
        }
        sypi.getEventTracker().buildLabeledEvent("activity", "activity refresh", "tap").send()
    }

    override fun onLoadMore() {
        // Pages further only when filtering is enabled and needsLoad reports false. The loading
        // row shown here stays until loadNextPage hides it on a NEXT_TRANSACTIONS event.
        if (!transactionState.needsLoad() && showFilter) {
            transactionState.loadIfNeeded()
            activityRef.get()?.setLoadingVisible(true)
        }
    }



    /**
     * #########################
     * ### async rendering   ###
     * ##########################
     */

    fun renderState(view: ActivityView) {
        // Maps the loader state onto the view. NOT_STARTED schedules a load and shows the spinner,
        // LOADING only shows the spinner, a failed load renders the empty state, and a successful
        // one renders the list. Any other state leaves the view unchanged. Results arrive later
        // through handleEvent(TRANSACTIONS), which calls bindView and so comes back here.
        when (transactionState.loadState) {
            OffersLoadState.NOT_STARTED -> {
                transactionState.scheduleLoad()
                view.showLoading()
            }
            OffersLoadState.LOADING -> {
                view.showLoading()
            }
            OffersLoadState.LOAD_FAILED -> {
                renderEmpty(view)
            }
            OffersLoadState.LOAD_SUCCEED -> {
                renderLoaded(view)
            }
            else -> {
            }
        }
    }

    fun renderLoaded(view: ActivityView) {
        // A fresh adapter is built on every render and filled with the whole transaction list.
        if (transactionState.hasTransactions()) {
            val adapter = createStyler()
            val transactions = transactionState.transactions

            adapter.appendItems(transactions)

            view.bindAdapter(adapter, transactionState.billCycleOrDefault, transactionState.transactionCount)
            view.showActivityList()

        } else {
            // The load succeeded but returned no transactions. An empty error message falls back
            // to the empty state; otherwise the message is shown with the cycle id.
            val message = transactionState.errorMessage
            if (message.isEmpty()) {
                renderEmpty(view)
            } else {
                view.showErrorMessage(message, transactionState.billCycleId)
                view.setMessageVisible(!TextUtils.isEmpty(message))
            }
        }

        // update status
        updateFilterState()
    }


    fun renderEmpty(view: ActivityView) {
        view.hideLoadingState()

        // The load-failure panel appears only when there are no billing cycles, but the
        // retrieve-failure event is tracked in every case.
        if (sypi.webViewHandler.billingCycles.isEmpty()) {
            view.showLoadingFailure()
        }

        trackRetrieveFailure()
    }

    /**
     * #########################
     * ###    filter state   ###
     * ##########################
     */

    fun clearFilter() {
        // stats
        sypi.getEventTracker().buildLabeledEvent("activity", "clear filter", "tap").send()

        // Passing null asks the service for the loader without a specific cycle, which drops the
        // filter.
        val view = activityRef.get()
        if (view != null) {
            view.setStickyHeaderVisibility(View.GONE)
            showTransaction(view, null)
        }
    }

    /**
     * Swaps transactionState under a lock on this presenter. It keeps the fetched loader in a
     * local so the state check reads that same loader. A loader not in LOAD_SUCCEED is reset
     * before bindView; a loaded one renders its list directly.
     */
    fun showTransaction(view: ActivityView, billCycle: BillingCycle? = null) {
        val temp: CardActivityLoader
        synchronized(this@ActivityPresenter) {
            temp = transactionService.getTransactionsFor(billCycle)
            transactionState = temp
        }

        if (temp.loadState != OffersLoadState.LOAD_SUCCEED) {
            transactionState.reset()
        }
        bindView(view)
    }

    /**
     * #########################
     * ### update loaded data ###
     * ##########################
     */

    fun loadNextPage(view: ActivityView) {
        // Hides the loading row shown by onLoadMore and appends the loader's transactions to the
        // existing adapter instead of building a new one.
        view.setLoadingVisible(false)

        view.getActivityAdapter().appendItems(transactionState.transactions)
    }

    /**
     * Posted to the UI thread because it touches the view, and dropped if no view is alive.
     * TRANSACTIONS binds the whole view again, NEXT_TRANSACTIONS appends a page, and other events
     * are ignored.
     */
    override fun handleEvent(event: ApplyEventListener.ApplyEvent) {
        sypi.postToUiThread {
            val view = activityRef.get()
            if (view == null) {
                return@postToUiThread
            }

            if (event == ApplyEventListener.ApplyEvent.TRANSACTIONS) {
                bindView(view)

            } else if (event == ApplyEventListener.ApplyEvent.NEXT_TRANSACTIONS) {
                loadNextPage(view)
            }
        }
    }

    /**
     * #########################
     * ### view selection    ###
     * ##########################
     */

    override fun onItemSelected(transaction: Transaction) {

        // Payments and refunds open PaymentDetailsCancelController; every other type opens
        // TransactionDetailsRouter. Both open on the ACCOUNT flow screen after the matching tap
        // event is tracked.
        if (transaction.typeEnum == Transaction.TransactionType.PAYMENT || transaction.typeEnum == Transaction.TransactionType.REFUND) {
            trackPaymentTap(transaction)
            val cancelController = PaymentDetailsCancelController(sypi, transaction)
            sypi.getActiveView().navigate(FlowScreen.ACCOUNT, cancelController)
        } else {
            trackPendingOrProcessed(transaction)
            val detailsRouter = TransactionDetailsRouter(sypi, transaction)
            sypi.getActiveView().navigate(FlowScreen.ACCOUNT, detailsRouter)
        }


    }

    fun trackPaymentTap(transaction: Transaction) {
        val tracker = sypi.getEventTracker()
        // Order matters: a refund is tracked as a refund whatever its status, and only other
        // transactions are split into pending and processed.
        when {
            transaction.typeEnum == Transaction.TransactionType.REFUND -> tracker.buildLabeledEvent("activity", "refund transaction", "tap").send()
            transaction.statusEnum == Transaction.TransactionStatus.PENDING -> tracker.buildLabeledEvent("activity", "pending payment", "tap").send()
            else -> tracker.buildLabeledEvent("activity", "processed payment", "tap").send()
        }
    }

    fun trackPendingOrProcessed(transaction: Transaction) {
        val tracker = sypi.getEventTracker()
        // Any status other than PENDING is tracked as processed.
        if (transaction.statusEnum == Transaction.TransactionStatus.PENDING) {
            tracker.buildLabeledEvent("activity", "pending transaction", "tap").send()
        } else {
            tracker.buildLabeledEvent("activity", "processed transaction", "tap").send()
        }
    }

}
