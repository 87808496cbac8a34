/*
 * Drives the rewards screen: it builds the RewardsView, fills it from the host's rewards
 * controller, and turns the view's taps into analytics events and navigation to other screens. The
 * view is held only through a weak reference, so each later use checks that it still exists. The
 * constructor registers the presenter for apply events, and a REWARDS event refreshes the live
 * view in place. Shop-with-points actions do nothing while shopPointsRewards returns null.
 */
package com.obrito.plugin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class RewardsPresenter implements ViewProvider, ToolbarConfigurable, ApplyEventListener {

    public final PlugInManager host;
    public AnalyticsTracker analytics;

    /**
     * Starts empty, so get() returns null until createView runs; the weak hold keeps the presenter
     * from keeping a discarded view alive.
     */
    public WeakReference<RewardsView> rewardsViewRef = new WeakReference<>(null);

    public RewardsPresenter(PlugInManager host) {
        this.host = host;
        analytics = host.getEventTracker();
        host.registerApplyEventListener(this);
    }

    @Override
    public RewardsView createView(Context context) {
        RewardsView view = newRewardsView(context);
        // Stored before binding, so handleEvent and the shop-points handlers can find this view
        // from here on.
        rewardsViewRef = new WeakReference<>(view);
        view.setPresenter(this);
        bindRewardsView(view);

        analytics.buildScreenView("rewards").send();

        return view;
    }

    public RewardsView newRewardsView(Context context) {
        return new RewardsView(context);
    }

    public void openPastRewards() {
        RewardsHistoryPlugin pastRewards = new RewardsHistoryPlugin(host);
        host.getActiveView().navigate(FlowScreen.ACCOUNT, pastRewards);
    }

    public void openProgramDetails() {
        HtmlDocumentProvider htmlView = buildProgramDetails();
        host.getActiveView().navigate(FlowScreen.ACCOUNT, htmlView);
    }

    public void bindRewardsView(RewardsView view) {
        RewardsController rewardsEngine = host.getConfigLoader();
        List<Certificate> redeemableCertificates = rewardsEngine.getRedeemableCertificates();
        // Checked against the full certificate list, not only the redeemable ones.
        boolean noPastCertificates = rewardsEngine.getAllCertificates().isEmpty();
        RewardsProgressModel progressModel = rewardsEngine.createProgressModel();

        view.bind(host.getProfileFlow(), redeemableCertificates, progressModel, noPastCertificates);
        // Receives null when shop points are off.
        view.bindShopPoints(host.getProfileFlow(), shopPointsRewards());
    }

    /** The rewards the shop-with-points actions work on; null when shop points are off. */
    public Rewards shopPointsRewards() {
        RewardsController rewards = host.getConfigLoader();
        return rewards.isShopPointsEnabled() ? rewards.getRewards() : null;
    }

    /**
     * Redeems the amount typed (in dollars) as a statement credit, after a confirmation; an
     * amount that is not above zero or is more than the available balance is refused on the spot.
     */
    public void onRedeemCreditClicked(String amountText) {
        Rewards rewards = shopPointsRewards();
        RewardsView view = rewardsViewRef.get();
        if (rewards == null || view == null) return;
        int cents;
        try {
            // Dollars become whole cents, e.g. "12.34" gives 1234; text with more than two
            // decimals such as "12.345", or a value too large for an int, throws
            // ArithmeticException, and non-numeric text throws NumberFormatException; both become
            // 0 and so lead to the error below.
            cents = new BigDecimal(amountText.trim()).movePointRight(2).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            cents = 0;
        }
        // The amount in cents is compared directly with getCorrectedBalance.
        if (cents <= 0 || cents > rewards.getCorrectedBalance()) {
            view.showAmountError(new ShopPointsStyleRefs(host.getProfileFlow()).getFieldError().getValue());
            return;
        }
        // Clears any earlier error before moving on.
        view.showAmountError(null);
        new RewardsShopAnalytics(analytics).trackRedeemCredit();
        host.getActiveView().navigate(FlowScreen.ACCOUNT, new StatementCreditPresenter(host, cents,
                new RewardsRedeemer(host), new RewardsShopTracker(analytics)));
    }

    /** Opens the enrolment, or when enrolled the unenrolment, of automatic redemption. */
    public void onAutoRedeemClicked() {
        Rewards rewards = shopPointsRewards();
        if (rewards == null) return;
        RewardsShopAnalytics shopAnalytics = new RewardsShopAnalytics(analytics);
        // Already enrolled leads to the unenrolment screen, otherwise to enrolment; each path
        // tracks its own tap event first.
        if (rewards.getAutoRedeem()) {
            shopAnalytics.trackUnenrollAutoRedeem();
            host.getActiveView().navigate(FlowScreen.ACCOUNT, new ToolbarPresenter(host,
                    new AutoRedeemUnenrollmentAnalytics(analytics), new ScreenHandler(host)));
        } else {
            shopAnalytics.trackEnrollAutoRedeem();
            host.getActiveView().navigate(FlowScreen.ACCOUNT, new AutoRedeemEnrollPresenter(host,
                    new AutoRedeemEnrollmentAnalytics(analytics), new ScreenHandler(host)));
        }
    }

    @Override
    public void configureToolbar(ToolbarControl toolbar) {
        toolbar.setTitle(host.getProfileFlow().getRef("rewards", "rewardsView", "title").getValue());
    }

    @Override
    public void handleEvent(ApplyEvent event) {
        if (event == ApplyEvent.REWARDS) {
            RewardsView view = rewardsViewRef.get();

            if (view != null) {
                RewardsController rewardsController = host.getConfigLoader();
                // Refreshes only while the controller reports rewards; otherwise the view keeps
                // what it showed.
                if (rewardsController.hasRewards()) {
                    view.updateRewards(rewardsController.getRedeemableCertificates(),
                            rewardsController.createProgressModel());
                    view.bindShopPoints(host.getProfileFlow(), shopPointsRewards());
                }
            }
        }
    }

    public void onRewardsAction(RewardsMenuItem item) {
        // A null or empty description sends an empty label.
        String label = !TextUtils.isEmpty(item.description) ? item.getDescription().toLowerCase(Locale.US) : "";
        host.getEventTracker().buildLabeledEvent("rewards", label, "tap").send();
        // Items other than these two are only tracked; nothing opens.
        switch (item) {
            case PAST_REWARDS:
                openPastRewards();
                break;
            case PROGRAM_DETAILS:
                openProgramDetails();
        }
    }

    public void onCertificateSelected(int index) {
        // index refers to a freshly fetched redeemable list, so it has to match the list the view
        // was bound with.
        Certificate selected = host.getConfigLoader().getRedeemableCertificates().get(index);
        RewardRedeemPresenter redeemPresenter = new RewardRedeemPresenter(host, selected);

        // The certificate id travels with the event as cd1.
        analytics.buildLabeledEvent("rewards", "redeem reward", "tap")
                .cd1(selected.getId())
                .send();
        host.getActiveView().navigate(FlowScreen.ACCOUNT, redeemPresenter);
    }

    public HtmlDocumentProvider buildProgramDetails() {
        // The body comes from the localized string resources, the title from the profile flow
        // refs.
        String body = host.getLocalizedString("rewards_program_terms");
        String title = host.getProfileFlow().getRef("rewards", "programDetailsView", "title").getValue();

        HtmlDocumentProvider htmlView = new HtmlDocumentProvider(host, title, body);
        htmlView.setTrackingName("rewards program details");

        return htmlView;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
