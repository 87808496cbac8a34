/*
 * Drives the account home screen. createView builds the view, wires its card presenters, listener
 * and offers controller, starts each data load still in NOT_STARTED, and fills every card from the
 * stores' current state. handleEvent, registered in the constructor, then maps each ApplyEvent to
 * the matching bind method on the main thread, so cards change as loads finish. The view is held
 * weakly, and events arriving while no view is reachable are dropped. Static fields carry the
 * shown account, session accounts and login reply between instances, so a later home can fetch
 * again what a payment cleared. Most button callbacks log a tap event and navigate to the next
 * screen.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dratara.sdk.utility.UiThreadUtil;
import com.obrito.plugin.model.Account;
import com.obrito.plugin.model.AutoPay;
import com.obrito.plugin.model.CreditAccount;
import com.obrito.plugin.offers.OffersCardController;
import com.obrito.plugin.offers.OffersCardViewHelper;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The account home controller, root of the ACCOUNT section. It builds AccountHomeView, fills it
 * from the account, activity, AutoPay, eStatement, rewards, offers and credit score stores (and
 * starts their loads), refreshes it as their events arrive, and opens the screen each home button
 * leads to. The toolbar's More item opens the More menu.
 */
public class AccountAction implements ViewProvider, ToolbarConfigurable, ApplyEventListener {

    /** Rows in the activity preview. */
    public static final int ACTIVITY_PREVIEW_SIZE = 3;

    public final PlugInManager sypi;
    /**
     * Starts empty, so the first createView finds no earlier view and leaves animations enabled.
     */
    public WeakReference<AccountHomeView> viewRef = new WeakReference<>(null);
    /**
     * Stays null when the view has no offers card, which is why every offers call below checks it.
     */
    public OffersCardController offersController;
    /**
     * Set while the view is rebuilt for a configuration change, so the greeting does not fade in
     * again.
     */
    public boolean animationsDisabled;
    /**
     * The account a home last showed, and the session's accounts and login reply then, for the
     * home that follows it: a payment clears the session's accounts and a cancelled payment the
     * account, and the home their Done opens loads them again.
     */
    public static CreditAccount shownAccount;
    /**
     * Starts empty, so before any session has been seen the match loop in startLoads finds nothing
     * and no reload starts.
     */
    public static List<CreditAccount> sessionAccounts = new ArrayList<>();
    public static ApiResponse loginResponse;

    /**
     * Registering here means events reach this controller before any view exists; handleEvent
     * ignores them until createView stores one.
     */
    public AccountAction(PlugInManager sypi) {
        this.sypi = sypi;
        sypi.registerApplyEventListener(this);
    }

    @Override
    public View createView(Context context) {
        AccountHomeView view = new AccountHomeView(context);
        // First call: viewRef holds null, so this is false. A second call while the earlier view
        // is still reachable gives true.
        animationsDisabled = viewRef.get() != null;
        viewRef = new WeakReference<>(view);
        StyleService styles = sypi.getProfileFlow();

        CashBackCardView cashBackCard = new CashBackCardView((ViewGroup) view.findViewById(R.id.cashBackRewardLayout));
        CreditScoreCard creditScoreCard = new CreditScoreCard((ViewGroup) view.findViewById(R.id.creditScoreCard), sypi);
        view.setPresenters(cashBackCard, creditScoreCard);
        view.setAccountListener(this);
        view.bindHomeContent(styles, sypi.getConfigLoader().isRewardsEnabled());

        OffersCardViewHelper offersCard = view.getOffersCardView();
        if (offersCard != null) {
            offersController = new OffersCardController(sypi);
            offersController.attachView(offersCard);
        }

        // Loads start before the first bind, so cards whose load has just started show their
        // loading state; their results arrive later through handleEvent.
        startLoads();
        bindAll(view);
        // Sent on every build, rebuilds included.
        sypi.getEventTracker().buildScreenView("account").send();
        if (FeedbackUtils.shouldShowFeedback(sypi)) {
            // The feedback prompt opens over account home when the config's rules allow it.
            FeedbackDialogFragment prompt = FeedbackDialogFragment.newInstance(null);
            sypi.getDataStore().showDialog(prompt, FeedbackDialogFragment.class.getSimpleName());
        }
        return view;
    }

    /**
     * Starts every home data load that has not run yet, and loads again the accounts a payment or
     * a cancelled payment cleared. Each store dispatches its event when done.
     */
    public void startLoads() {
        CreditAccountList session = sypi.getSessionStore();
        // An empty session list is read as a payment having cleared it. In that case the statics
        // saved by an earlier home are kept for the reload instead of being overwritten.
        boolean accountsCleared = session.getAccounts().isEmpty();
        if (!accountsCleared) {
            sessionAccounts = session.getAccounts();
            loginResponse = session.getLoginResponse();
        }
        boolean shownInSession = false;
        for (CreditAccount account : sessionAccounts) {
            // True when any session account has the same cipher guid as the account last shown; a
            // null shownAccount gives false for every account.
            shownInSession |= shownAccount != null && account.getCipherGuid().equals(shownAccount.getCipherGuid());
        }
        // Example: after a payment the session list is empty, so accountsCleared is true and the
        // shown account and its siblings are fetched again. Without a clear, the reload runs only
        // while the account store is still in NOT_STARTED.
        if (shownInSession
                && (accountsCleared || sypi.getIdleTimer().getLoadState() == OffersLoadState.NOT_STARTED)) {
            reloadAccount(accountsCleared);
        }
        TransactionRepository transactions = sypi.getMenuController();
        // Each load below is gated on NOT_STARTED, so rebuilding the view does not repeat a load
        // that is running or done.
        if (transactions.getDefaultTransactions().getLoadState() == OffersLoadState.NOT_STARTED) {
            transactions.resetDefault();
        }
        AutoPayManager autoPay = sypi.getActivityTracker();
        // The AutoPay state and the terms PDF are loaded once per session.
        if (autoPay.isFeatureEnabled()
                && (autoPay.getLoadState() == null || autoPay.getLoadState() == OffersLoadState.NOT_STARTED)) {
            autoPay.loadTermsIfEnabled();
            autoPay.loadAutoPay();
        }
        if (sypi.getLocationManager().getLoadState() == OffersLoadState.NOT_STARTED) {
            sypi.getLocationManager().reload();
        }
        // The statement list tells whether the activity has a Statements tab and home a link.
        if (sypi.getWebViewHandler().getLoadState() == OffersLoadState.NOT_STARTED) {
            sypi.getWebViewHandler().fetchStatements();
        }
        RewardsController rewards = sypi.getConfigLoader();
        if (rewards.getRewardsState() == OffersLoadState.NOT_STARTED) {
            rewards.openRewardsIfAvailable();
        }
        if (sypi.getScreenRouter().getLoadState() == OffersLoadState.NOT_STARTED) {
            sypi.getScreenRouter().requestLoad();
        }
        if (sypi.getCreditScoreManager().getLoadState() == OffersLoadState.NOT_STARTED) {
            sypi.getCreditScoreManager().loadIfEnabled();
        }
    }

    /**
     * Fetches the shown account again (account_fetch, as the login does), after the session's
     * other accounts when they were cleared.
     */
    public void reloadAccount(final boolean accountsCleared) {
        final CreditAccount current = shownAccount;
        final List<CreditAccount> known = sessionAccounts;
        // current and known are captured here, on the calling thread, so the background task works
        // on the values of this moment even if the statics change later.
        final AccountFetchRequest.Factory requests = new AccountFetchRequest.Factory(sypi);
        sypi.runInBackground(() -> {
            if (accountsCleared) {
                List<CreditAccount> accounts = new ArrayList<>();
                for (CreditAccount account : known) {
                    // The shown account is reused as it is, while every other account is fetched
                    // one at a time in session order. current is non-null on the path from
                    // startLoads because a match was found.
                    accounts.add(account.getCipherGuid().equals(current.getCipherGuid()) ? current
                            : requests.create(account.getCipherGuid(), account.isPrimaryAccount()).fetch());
                }
                // This runs on the same thread before the shown account's load starts, so the
                // session list is back before that load begins.
                sypi.getSessionStore().update(accounts, loginResponse);
            }
            sypi.getIdleTimer().loadAccount(requests.create(current.getCipherGuid(), current.isPrimaryAccount()),
                    new CardActivationRule(sypi));
        });
    }

    public void onViewAttached() {
        // Rebinds from the stores' state in case events arrived while the view was detached.
        AccountHomeView view = viewRef.get();
        if (view != null) {
            bindAll(view);
        }
    }

    /**
     * Fills every card from the stores' current state.
     */
    public void bindAll(AccountHomeView view) {
        bindAccount(view);
        bindActivity(view);
        bindAutoPay(view);
        bindPaperless(view);
        bindRewards(view);
        bindCreditScore(view);
        if (offersController != null) {
            offersController.loadOffers();
        }
    }

    public void bindAccount(AccountHomeView view) {
        StyleService styles = sypi.getProfileFlow();
        CardAccountStore store = sypi.getIdleTimer();
        Account account = store.getAccountSnapshot();
        OffersLoadState state = store.getLoadState();
        // Without a snapshot the card shows the error only in LOAD_FAILED; every other state,
        // success included, shows loading.
        if (account == null) {
            if (state == OffersLoadState.LOAD_FAILED) {
                view.hidePaymentCardProgress();
                view.showPaymentCardError(store.getErrorMessage());
            } else {
                view.showPaymentCardLoading();
            }
            return;
        }
        // Saved for the next home's reload; the cast requires the store's snapshot to be a
        // CreditAccount.
        shownAccount = (CreditAccount) account;
        view.hidePaymentCardProgress();
        String greeting = styles.getRef("account", "home", "greeting").getValue();
        // A configured greeting has its literal first_name token replaced, so "Welcome back,
        // first_name" gets the account's first name in that place. An empty greeting falls back to
        // "Hi, " plus the first name.
        view.setGreetingMessage(TextUtils.isEmpty(greeting)
                ? String.format("Hi, %s", account.getFirstName())
                : greeting.replace("first_name", account.getFirstName()));
        view.setAccountEndingText(TextUtils.isEmpty(account.getAccountLastFour()) ? ""
                : String.format("%s ending in %s", account.getCardDisplayName(), account.getAccountLastFour()));
        view.setCardImage(account.getCardArtUrl());
        view.bindAccount(styles, account, daysTillDueText(account.getPaymentDueDate()));
        view.setSwitchCardVisible(sypi.getSessionStore().hasMultipleAccounts());
        view.setActivateCardVisible(store.canActivateCard());
        view.bindFreezeAlert(sypi, sypi.getStorage().isFreezeCardEnabled());
        // The button is set only when either feature is available; the argument tells the view
        // whether the card hub is.
        if (store.isCardHubAvailable() || store.isDigitalCardAvailable()) {
            view.setDigitalCardButton(styles, store.isCardHubAvailable());
        }
        // UI access is enabled only once an account has been bound.
        view.setEnableUIAccess(true);
    }

    /**
     * "Due in 5 days", "Due today" or "Due tomorrow" for a MM/dd/yyyy due date; empty when there
     * is none.
     */
    public static String daysTillDueText(String dueDate) {
        if (TextUtils.isEmpty(dueDate)) {
            return "";
        }
        try {
            Date due = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.US).parse(dueDate);
            Calendar today = Calendar.getInstance();
            // Today is truncated to local midnight, like the parsed date, so the time of day does
            // not shift the count.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Rounding instead of truncating absorbs 23- and 25-hour days. Example: a due date
            // three days ahead across a daylight saving change is about 2.96 days away and still
            // gives 3, which is "Due in 3 days".
            long days = Math.round((due.getTime() - today.getTimeInMillis()) / (double) TimeUnit.DAYS.toMillis(1));
            if (days < 0) {
                // A past due date is shown as a formatted date rather than a count.
                return PaymentDetails.formatDate(due);
            } else if (days == 0) {
                return "Due today";
            } else if (days == 1) {
                return "Due tomorrow";
            }
            return String.format(Locale.US, "Due in %d days", days);
        } catch (ParseException e) {
            // A string that does not parse is shown as it came.
            return dueDate;
        }
    }

    public void bindActivity(AccountHomeView view) {
        CardActivityLoader loader = sypi.getMenuController().getDefaultTransactions();
        OffersLoadState state = loader.getLoadState();
        if (state == OffersLoadState.LOAD_SUCCEED) {
            List<Transaction> preview = new ArrayList<>();
            TransactionPage page = loader.getResponse();
            if (page != null) {
                for (Object item : page.getGroupedCopy()) {
                    // The size check comes first, so the loop stops once three transactions are
                    // taken; non-Transaction items in the grouped copy are skipped and do not
                    // count.
                    if (preview.size() == ACTIVITY_PREVIEW_SIZE) break;
                    if (item instanceof Transaction) preview.add((Transaction) item);
                }
            }
            view.showActivityMessages(preview, sypi.getProfileFlow());
            // The statements group appears only after a successful activity load, and only when
            // eStatements are available.
            if (sypi.getWebViewHandler().isEStatementsAvailable()) {
                view.showStatementGroup();
            }
        } else if (state == OffersLoadState.LOAD_FAILED) {
            String error = sypi.getProfileFlow().getRef("account", "home", "activity", "errorText").getValue();
            view.showActivityError(TextUtils.isEmpty(error) ? "Your activity could not be loaded." : error);
        } else {
            view.showActivityLoading();
        }
    }

    public void bindAutoPay(AccountHomeView view) {
        AutoPayManager manager = sypi.getActivityTracker();
        // Hidden while the feature is off or the load is running. Other states, failed included,
        // fall through to the enrolment checks.
        if (!manager.isFeatureEnabled() || manager.getLoadState() == OffersLoadState.LOADING) {
            view.hideAutoPayGroup();
            return;
        }
        // Enrolled shows AutoPay as on, eligible but not enrolled shows it as off, and neither
        // hides the group.
        if (manager.isEnrolled() || manager.isAutoPayEligible()) {
            view.setAutoPayEnabled(manager.isEnrolled());
        } else {
            view.hideAutoPayGroup();
        }
    }

    public void bindPaperless(AccountHomeView view) {
        EStatementManager statements = sypi.getLocationManager();
        // Paper is reported only when the status loaded without error; a failed or pending load
        // shows no paper state.
        view.setPaperlessState(statements.isLoadedWithoutError() && statements.isPaper());
    }

    public void bindRewards(AccountHomeView view) {
        RewardsController rewards = sypi.getConfigLoader();
        if (!rewards.isAnyRewardsEnabled()) {
            view.hideCashBackCard();
            view.hideSwpCard();
            return;
        }
        if (rewards.isCashBackRewardsEnabled()) {
            view.showCashBackCard();
        } else {
            view.hideCashBackCard();
        }
        // Only hides the points card here; the branches below fill it when shop points are
        // enabled.
        if (!rewards.isShopPointsEnabled()) {
            view.hideSwpCard();
        }
        OffersLoadState state = rewards.getRewardsState();
        // A successful load with no rewards falls through to the final branch and shows the
        // loading state.
        if (state == OffersLoadState.LOAD_SUCCEED && rewards.hasRewards()) {
            if (rewards.getRewardsType() == RewardType.CASH_BACK) {
                // A null balance counts as 0 for both the summary and the shop points amount.
                Integer balance = rewards.getCorrectedBalance();
                view.setSummaryIndex(balance != null ? balance : 0);
                if (rewards.isShopPointsEnabled()) {
                    view.showShopPointsAmount(AppUtils.formatCents(balance != null ? balance : 0));
                }
            } else {
                view.showRewardsProgress(new RewardsProgressView.ProgressModel(rewards.getRewards()));
            }
        } else if (state == OffersLoadState.LOAD_FAILED) {
            String error = sypi.getProfileFlow().getRef("account", "home", "rewards", "errorText").getValue();
            view.showRewardsOrErrorState(rewards.getRewardsType(), error);
            if (rewards.isShopPointsEnabled()) {
                view.showShopPointsError(error);
            }
        } else {
            view.showRewardsOrLoadingState(rewards.getRewardsType());
            if (rewards.isShopPointsEnabled()) {
                view.showShopPointsLoading();
            }
        }
    }

    public void bindCreditScore(AccountHomeView view) {
        com.obrito.plugin.creditscore.CreditScoreManager manager = sypi.getCreditScoreManager();
        View card = view.findViewById(R.id.creditScoreCard);
        // Visibility is set before the state check, so a disabled feature hides the card even when
        // a score has loaded.
        card.setVisibility(manager.isFeatureEnabled() ? View.VISIBLE : View.GONE);
        if (!manager.isFeatureEnabled()) {
            return;
        }
        OffersLoadState state = manager.getLoadState();
        if (state == OffersLoadState.LOAD_SUCCEED) {
            view.showAutoPayStatus();
            view.updateAutoPayState(true, manager.hasReport(), sypi.getProfileFlow());
        } else if (state == OffersLoadState.LOAD_FAILED) {
            view.showAutoPayEnroll();
        } else {
            // Shows the card's progress indicator while the score loads.
            view.hideAutoPayProgress();
        }
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        // Events can come from any thread. post runs the task at once on the main thread and
        // queues it otherwise, so the view is read inside the task, where it may already be gone.
        UiThreadUtil.post(() -> {
            AccountHomeView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Events not listed here leave the screen unchanged.
            switch (event) {
                case ACCOUNT_INFO:
                    bindAccount(view);
                    // The offers are of the account, which a reload only now brings.
                    if (offersController != null) offersController.loadOffers();
                    break;
                case TRANSACTIONS:
                case ACCOUNT_ACTIVITY:
                case ACCOUNT_ACTIVITY_FETCH_ERROR:
                case PDF_STATEMENTS_SERVICE:
                    bindActivity(view);
                    break;
                case AUTOMATIC_PAYMENT:
                    bindAutoPay(view);
                    break;
                case ESTATEMENT_STATUS:
                case ESTATEMENT_ENROLLMENT:
                    bindPaperless(view);
                    break;
                case REWARDS:
                case SHOP_WITH_POINTS:
                    bindRewards(view);
                    break;
                case OFFERS:
                    if (offersController != null) offersController.loadOffers();
                    break;
                case CREDIT_SCORE:
                    bindCreditScore(view);
                    break;
                case TOOLBAR_MORE_MENU:
                    // Same path as the toolbar's More item.
                    openMoreMenu();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl) {
        String title = sypi.getProfileFlow().getRef("account", "home", "screenTitle").getValue();
        toolbarControl.setTitle(TextUtils.isEmpty(title) ? "Account" : title);
        toolbarControl.addMenuItem("More", R.drawable.sypi_ic_more, item -> {
            openMoreMenu();
            return true;
        });
    }

    /** Opens the More menu over account home. */
    public void openMoreMenu() {
        sypi.getEventTracker().buildLabeledEvent("account", "more", "tap").send();
        sypi.getActiveView().navigate(FlowScreen.ACCOUNT, new MoreMenuPresenter(sypi));
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    /**
     * Logs the tap under the given action label, then navigates within the ACCOUNT section; the
     * screens below go through it unless they need another section or no navigation.
     */
    public final void open(ViewProvider screen, String action) {
        sypi.getEventTracker().buildLabeledEvent("account", action, "tap").send();
        sypi.getActiveView().navigate(FlowScreen.ACCOUNT, screen);
    }

    // Account home callbacks

    public void onMakePaymentClicked() {
        open(new PrequalResponseController(sypi), "make a payment");
    }

    public void onActivityClicked() {
        // With eStatements, activity opens StatementsPresenter with 0 rather than the 1 that view
        // statements uses.
        open(sypi.getWebViewHandler().isEStatementsAvailable() ? new StatementsPresenter(sypi, 0) : new ActivityPresenter(sypi), "activity");
    }

    public void onViewStatementsClicked() {
        open(new StatementsPresenter(sypi, 1), "view statements");
    }

    public void onPaperlessClicked() {
        open(new ActivationLoadScreen(sypi), "go paperless");
    }

    public void onSwitchCardClicked() {
        sypi.getEventTracker().buildLabeledEvent("account", "switch card", "tap").send();
        // Switching cards navigates in ACCOUNT_SELECT, not ACCOUNT.
        sypi.getActiveView().navigate(FlowScreen.ACCOUNT_SELECT, new AccountSelectScreen(sypi, true));
    }

    public void onDigitalCardClicked() {
        sypi.getEventTracker().buildLabeledEvent("account", "digital card", "tap").send();
        // Risk is evaluated first; the reply asks for OTP or for the CVV / SSN verification.
        new CardHubVerification(sypi, new EligibilityService()).submitInBackground();
    }

    public void onCardImageClicked() {
        // The card image leads to the same flow as the digital card button, tap event included.
        onDigitalCardClicked();
    }

    /**
     * Enrolled accounts change their AutoPay; others enrol.
     */
    public void onEnrollAutoPayClicked() {
        AutoPayManager manager = sypi.getActivityTracker();
        // Enrolled accounts get the modify step with their current AutoPay; all others start
        // enrolment with no AutoPay.
        if (manager.isEnrolled()) {
            open(new ModifyAutoPayStep(sypi, manager.getAutoPay()), "modify autopay");
        } else {
            open(new AutoPayEnrollmentPresenter(sypi, (AutoPay) null), "enroll autopay");
        }
    }

    public boolean isCreditLimitIncreaseAvailable() {
        Account account = sypi.getIdleTimer().getAccountSnapshot();
        // False until an account snapshot is loaded, whatever the eligibility and feature flags.
        return account != null && account.isCliEligible() && CreditLimitFeature.INSTANCE.isCreditLimitIncreaseEnabled(sypi);
    }

    public void onCreditLimitIncreaseClicked() {
        open(new CreditLimitControl(sypi), "request credit limit increase");
    }

    public void onRewardsCardClicked() {
        open(new RewardsPresenter(sypi), "rewards");
    }

    public void onShopPointsCardClicked() {
        open(new RewardsPresenter(sypi), "shop with points");
    }

    public void openCashBackDetails() {
        open(new RewardsPresenter(sypi), "cash back rewards");
    }

    public void openCashBackTerms() {
        sypi.getEventTracker().buildLabeledEvent("account", "cash back terms", "tap").send();
        AppUtils.openUrl(sypi.getProfileFlow().getConfigReader().getLink("cashBackTerms"));
    }

    public void refreshCashBack() {
        // Starts the rewards load again and rebinds at once, so the card reflects the store's new
        // state before its event arrives.
        sypi.getConfigLoader().openRewardsIfAvailable();
        AccountHomeView view = viewRef.get();
        if (view != null) bindRewards(view);
    }

    public void onActivateCardClicked() {
        open(new CardActivationPresenter(sypi), "activate card");
    }

    public void onFreezeAlertClicked() {
        open(new FreezeCardController(sypi), "frozen card alert");
    }

    /**
     * The account status alert opens the customer-service contact screen for the status shown.
     */
    public void onStatusAlertClicked(String status) {
        // The shown status is attached to the tap event, then the customer-service number from the
        // config constants is dialled.
        sypi.getEventTracker().buildLabeledEvent("account", "account status alert", "tap").cd7(status).send();
        AppUtils.dialPhone(sypi.getProfileFlow().getConfigReader().getStringAt("constants", "phoneNumber", "customerService"));
    }

    public void onCreditScoreClick() {
        sypi.getEventTracker().buildLabeledEvent("account", "credit score", "tap").send();
        // With a report, the score screen opens in the CREDIT_SCORE section; without one,
        // enrolment opens in ACCOUNT.
        if (sypi.getCreditScoreManager().hasReport()) {
            sypi.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new com.obrito.plugin.creditscore.CreditScorePresenter(sypi));
        } else {
            sypi.getActiveView().navigate(FlowScreen.ACCOUNT, new CreditScoreEnrollmentPresenter(sypi));
        }
    }

    public void onCreditScoreRefreshClick() {
        // Rebinding right after refresh shows whatever state refresh left the manager in.
        sypi.getCreditScoreManager().refresh();
        AccountHomeView view = viewRef.get();
        if (view != null) bindCreditScore(view);
    }

    // Retries

    public void onActivityRetry() {
        // Restarts the default activity load; the loading state is then shown directly, without
        // waiting for an event.
        sypi.getMenuController().resetDefault();
        AccountHomeView view = viewRef.get();
        if (view != null) view.showActivityLoading();
    }

    public void onPaymentRetry() {
        AccountHomeView view = viewRef.get();
        // Loading is shown before the refresh. If the refresh's event arrives on the main thread
        // during the call, handleEvent binds it inline after this state and is not covered by it.
        if (view != null) view.showPaymentCardLoading();
        sypi.getIdleTimer().refreshAccount();
    }

    public void onRewardsRetry() {
        // Both rewards retries load the rewards again and rebind through refreshCashBack.
        refreshCashBack();
    }

    public void onShopPointsRetry() {
        refreshCashBack();
    }
}
