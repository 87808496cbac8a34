/*
 * Drives the More menu screen. It builds the view, decides which entries to show from login state,
 * config and account data, and routes taps to other screens. refreshMenuItems writes localized
 * titles into the shared MenuEntry constants and rebuilds the ordered entry list, so it needs a
 * live view; createView therefore sets viewRef before refreshing. Logout takes two steps:
 * promptLogout shows a confirm dialog whose positive button raises LOGOUT_POSITIVE, and onEvent,
 * subscribed in the constructor, then performs the logout.
 */
package com.obrito.plugin;

import android.content.Context;
import android.content.res.Resources;

import com.obrito.plugin.model.Account;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the "more" menu
 */
public class MoreMenuPresenter implements ViewProvider, ToolbarConfigurable, ViewProvider.Titled, EventBusHelper.EventSubscriber {

    /**
     * Analytics hooks for the logout confirmation dialog: a screen view through trackView, and
     * labeled events for the logout and cancel buttons.
     */
    public static class LogoutAlert extends AnalyticsOverlay {
        @Override
        public void trackView(AnalyticsTracker event) {
            event.buildScreenView("logout alert").send();
        }

        @Override
        public void trackLogoutTap(AnalyticsTracker event) {
            event.buildLabeledEvent("logout", "logout alert", "tap logout").send();
        }

        @Override
        public void trackCancelTap(AnalyticsTracker event) {
            event.buildLabeledEvent("logout", "logout alert", "tap cancel").send();
        }
    }

    /**
     * The reference is weak so a discarded view can be collected; every use in this class checks
     * it for null first.
     */
    public WeakReference<MoreMenuView> viewRef = new WeakReference<>(null);
    public PlugInManager services;
    /**
     * The same list instance is reused: it is cleared and refilled on each refresh and then handed
     * to the view.
     */
    public List<MoreMenuView.MenuEntry> menuItems = new ArrayList<>();

    public MoreMenuPresenter(PlugInManager appState)
    {
        services = appState;
        // The subscription starts at construction, so LOGOUT_POSITIVE is received whether or not a
        // view is attached.
        EventBusHelper.subscribe(this);
    }

    @Override
    public String getTitle() {
        return "pd";
    }

    @Override
    public void onEvent(Object owner, Object[] args) {
        // Only the logout confirmation is acted on, and any other event is ignored; the active
        // view is reset before logOut is called.
        if ("LOGOUT_POSITIVE".equals(owner)) {
            services.getActiveView().reset();
            services.logOut();
        }
    }

    @Override
    public MoreMenuView createView(Context context) {
        // Detaching the previous view's listener stops a stale view from calling back into this
        // presenter.
        MoreMenuView oldView = viewRef.get();
        if (null != oldView) {
            oldView.setListener((MoreMenuPresenter)null);
        }

        MoreMenuView moreMenuView = new MoreMenuView(context);
        // viewRef must be set before refreshMenuItems runs, because refreshMenuItems returns early
        // when the reference is empty.
        viewRef = new WeakReference<>(moreMenuView);
        moreMenuView.bindContent(services.getProfileFlow());
        moreMenuView.setListener(this);
        refreshMenuItems();
        // A "more" screen view is sent each time a view is created, not only the first time.
        services.getEventTracker().buildScreenView("more").send();
        return moreMenuView;
    }

    /**
     * Adds the manage-cardholders entry only when AuthUserRules allows it for the current account
     * snapshot; refreshMenuItems calls this only after isAddAuthAllowed has passed.
     */
    public void addCardholderItem(StyleService profileFlow, List<MoreMenuView.MenuEntry> menuItems) {
        Account cardAccount = services.getIdleTimer().getAccountSnapshot();
        if (AuthUserRules.canAddAuthorizedUser(profileFlow, cardAccount)) menuItems.add(MoreMenuView.MenuEntry.ITEM_MANAGE_CARDHOLDERS);
    }

    public final boolean hasTutorialSteps() {
        return !TutorialRules.getTutorialPages(services.getProfileFlow()).isEmpty();
    }

    /**
     * The checks run in order and stop at the first failure, each logging its reason. For example,
     * an account where isPlccCard is false but activation is still required logs "Card is not
     * activated" and hides the wallet entry.
     */
    public final boolean canShowWallets() {
        if (!EligibilityRules.isEligible(services)) {
            SypiLog.e("", "Wallets feature is not enabled");
            return false;
        }
        Account account = services.getIdleTimer().getAccountSnapshot();
        if (account == null) {
            SypiLog.e("", "Wallet menu item : Account is null");
            return false;
        }
        if (account.isPlccCard()) {
            SypiLog.e("", "Wallet menu item : Wrong account type");
            return false;
        }
        if (account.isCardActivationRequired()) {
            SypiLog.e("", "Wallet menu item : Card is not activated");
            return false;
        }
        return true;
    }

    @Override
    public void configureToolbar(ToolbarControl config) {
        StyleService profile = services.getProfileFlow();
        config.setTitle(profile.getRef("more", "menu", "screenTitle").getValue());
    }

    /**
     * Sends a "tap" event under "more", labeled with eventName, and then pushes the new screen.
     */
    public final void navigateTo(ViewProvider view, String eventName) {
        services.getEventTracker().buildLabeledEvent("more", eventName, "tap").send();
        services.getActiveView().navigate(view);
    }

    /**
     * The view is needed for its Resources; with no view, nothing is shown or tracked. The
     * dialog's positive button raises LOGOUT_POSITIVE, which onEvent handles, and the dialog is
     * tagged with LogoutAlert's simple class name.
     */
    public final void promptLogout(MoreMenuView menuView) {
        if (null != menuView) {
            Resources res = menuView.getResources();

            AnalyticsOverlay.ConfirmDialogBuilder builder = new AnalyticsOverlay.ConfirmDialogBuilder(
                    res.getString(R.string.sypi_log_out_prompt_message),
                    res.getString(R.string.sypi_log_out_prompt_positive));
            builder.setNegativeText(res.getString(R.string.sypi_log_out_prompt_negative));
            builder.setPositiveEvent("LOGOUT_POSITIVE");

            services.getDataStore().showDialog(
                    builder.build(new LogoutAlert()),
                    LogoutAlert.class.getSimpleName());

            services.getEventTracker().buildLabeledEvent("more", "logout", "tap").send();
        }
    }

    public final void refreshMenuItems() {
        MoreMenuView menuView = viewRef.get();
        if (null == menuView) return;

        StyleService profileFlow = services.getProfileFlow();
        CardAccountStore idleTimer = services.getIdleTimer();

        // Titles are stored on the enum constants themselves, so every user of MenuEntry shares
        // them and sees the latest refresh; onItemSelected reads the terms, privacy and
        // accessibility titles from here. Statement settings and version are not retitled here.
        MoreMenuView.MenuEntry.ITEM_VIEW_PROFILE.title = profileFlow.getRef("more", "menu", "profile").getValue();
        MoreMenuView.MenuEntry.ITEM_ACTIVATE_CARD.title = profileFlow.getRef("more", "menu", "activateCard").getValue();
        MoreMenuView.MenuEntry.ITEM_MANAGE_CARDHOLDERS.title = profileFlow.getRef("more", "menu", "manageCardholders").getValue();
        MoreMenuView.MenuEntry.ITEM_NOTIFICATIONS.title = profileFlow.getRef("more", "menu", "alertsSettings").getValue();
        MoreMenuView.MenuEntry.ITEM_LOGIN_SETTINGS.title = profileFlow.getRef("more", "menu", "loginSettings").getValue();
        MoreMenuView.MenuEntry.ITEM_BIOMETRICS.title = profileFlow.getRef("more", "menu", "biometric").getValue();
        MoreMenuView.MenuEntry.ITEM_FREEZE_CARD.title = profileFlow.getRef("more", "menu", "freezeUnfreezeCard").getValue();
        MoreMenuView.MenuEntry.ITEM_REPORT_LOST_STOLEN.title = profileFlow.getRef("more", "menu", "reportLostStolen").getValue();
        MoreMenuView.MenuEntry.ITEM_WALLETS.title = profileFlow.getRef("more", "menu", "googleWallet").getValue();
        MoreMenuView.MenuEntry.ITEM_TERMS.title = profileFlow.getRef("more", "menu", "terms").getValue();
        MoreMenuView.MenuEntry.ITEM_PRIVACY.title = profileFlow.getRef("more", "menu", "privacyPolicy").getValue();
        MoreMenuView.MenuEntry.ITEM_ACCESSIBILITY.title = profileFlow.getRef("more", "menu", "accessibility").getValue();
        MoreMenuView.MenuEntry.ITEM_CONTACT.title = profileFlow.getRef("more", "menu", "contactUs").getValue();
        MoreMenuView.MenuEntry.ITEM_TUTORIAL.title = profileFlow.getRef("more", "menu", "tutorials").getValue();
        MoreMenuView.MenuEntry.ITEM_LOGOUT.title = profileFlow.getRef("more", "menu", "logout").getValue();
        // The list is cleared only after the titles are set; from here on, the order of the adds
        // is the order passed to the view.
        menuItems.clear();

        // A logged-out user gets only terms, privacy, contact, accessibility and version.
        boolean isLoggedIn = services.getStateMachine().isLoggedIn();
        if (isLoggedIn) {

            // Each account-specific entry has its own check; config switches are queried with
            // false as their fallback.
            if (services.getIdleTimer().canActivateCard()) menuItems.add(MoreMenuView.MenuEntry.ITEM_ACTIVATE_CARD);
            if (profileFlow.getConfigReader().isEnabled("profile", false)) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_VIEW_PROFILE);
            }
            if (idleTimer.isAddAuthAllowed()) addCardholderItem(profileFlow, menuItems);
            // Report lost or stolen needs both the feature flag and the account's availability.
            if (FeatureFlag.ReportLostStolen.isEnabled(profileFlow) && idleTimer.isLostStolenAvailable()) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_REPORT_LOST_STOLEN);
            }
            if (profileFlow.getConfigReader().isEnabled("alertsSettings", false)) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_NOTIFICATIONS);
            }
            if (LoginTutorialPrefs.isPersistentLoginEnabled()) menuItems.add(MoreMenuView.MenuEntry.ITEM_LOGIN_SETTINGS);
            if (services.getWebViewHandler().isEStatementsAvailable()) menuItems.add(MoreMenuView.MenuEntry.ITEM_STATEMENT_SETTINGS);
            if (BiometricPrefs.canAuthenticate(services.getAppContext())) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_BIOMETRICS);
            }
            if (services.getStorage().isFreezeCardAvailable()) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_FREEZE_CARD);
            }
            if (canShowWallets()) {
                menuItems.add(MoreMenuView.MenuEntry.ITEM_WALLETS);
            }
        }
        // These entries are added in every state, always in this order.
        menuItems.add(MoreMenuView.MenuEntry.ITEM_TERMS);
        menuItems.add(MoreMenuView.MenuEntry.ITEM_PRIVACY);
        menuItems.add(MoreMenuView.MenuEntry.ITEM_CONTACT);
        menuItems.add(MoreMenuView.MenuEntry.ITEM_ACCESSIBILITY);
        // For a logged-in user, the tutorial entry appears only when there are tutorial pages, and
        // logout follows it.
        if (isLoggedIn) {
            if (hasTutorialSteps()) menuItems.add(MoreMenuView.MenuEntry.ITEM_TUTORIAL);
            menuItems.add(MoreMenuView.MenuEntry.ITEM_LOGOUT);
        }

        // Version is always the final entry, whatever the login state.
        menuItems.add(MoreMenuView.MenuEntry.ITEM_VERSION);

        // The view receives this same list object, which the next refresh clears and refills.
        menuView.setMenuItems(menuItems);
    }

    /**
     * Maps each entry to its destination screen and analytics label. ITEM_VERSION, and any entry
     * without a case, falls to default and does nothing.
     */
    public void onItemSelected(MoreMenuView.MenuEntry itemSelected) {

        switch (itemSelected) {
            case ITEM_ACTIVATE_CARD:
                navigateTo(new CardActivationPresenter(services), "activate card");
                break;

            case ITEM_REPORT_LOST_STOLEN:
                navigateTo(new LostStolenController(services), "report lost or stolen card");
                break;

            case ITEM_VIEW_PROFILE:
                navigateTo(new ProfilePresenter(services), "view profile");
                break;

            case ITEM_MANAGE_CARDHOLDERS:
                navigateTo(new ActivationScreen(services), "manage cardholders");
                break;

            case ITEM_NOTIFICATIONS:
                navigateTo(new AlertsSettingsPresenter(services), "alerts settings");
                break;

            case ITEM_CONTACT:
                navigateTo(new ContactUsPresenter(services), "contact us");
                break;

            case ITEM_LOGIN_SETTINGS:
                navigateTo(new LoginSettingsPresenter(services), "login settings");
                break;

            case ITEM_STATEMENT_SETTINGS:
                navigateTo(new ActivationLoadScreen(services), "estatements");
                break;

            case ITEM_BIOMETRICS:
                navigateTo(new BiometricOptinPlugin(services), "biometrics");
                break;

            case ITEM_FREEZE_CARD:
                navigateTo(new FreezeCardController(services), "freeze account");
                break;

            case ITEM_WALLETS:
                navigateTo(new WalletsViewControl(services), "wallet settings");
                break;

            case ITEM_TERMS: {
                // Document screens also get a tracking name, which navigateTo cannot set. The
                // event and navigation match what navigateTo would do. The title is the one set by
                // the last refresh, and the body is the localized "terms_and_conditions" string.
                HtmlDocumentProvider docView = new HtmlDocumentProvider(services,
                        MoreMenuView.MenuEntry.ITEM_TERMS.title, services.getLocalizedString("terms_and_conditions"));

                docView.setTrackingName("terms & conditions");
                services.getEventTracker().buildLabeledEvent("more", "terms & conditions", "tap").send();
                services.getActiveView().navigate(docView);
                break;
            }
            case ITEM_PRIVACY: {
                HtmlDocumentProvider docView = new HtmlDocumentProvider(services,
                        MoreMenuView.MenuEntry.ITEM_PRIVACY.title, services.getLocalizedString("privacy_policy"));

                docView.setTrackingName("privacy policy");
                services.getEventTracker().buildLabeledEvent("more", "privacy policy", "tap").send();
                services.getActiveView().navigate(docView);
                break;
            }
            case ITEM_ACCESSIBILITY: {
                // The config value is itself used as a localization key, and the body comes from
                // getLocalizedString.
                String statement = services.getProfileFlow().getConfigReader().getValue("accessibilityStatement");

                HtmlDocumentProvider docView = new HtmlDocumentProvider(services,
                        MoreMenuView.MenuEntry.ITEM_ACCESSIBILITY.title, services.getLocalizedString(statement));

                docView.setTrackingName("accessibility");
                services.getEventTracker().buildLabeledEvent("more", "accessibility", "tap").send();
                services.getActiveView().navigate(docView);
                break;
            }
            case ITEM_TUTORIAL: {
                // Fetches the same tutorial page list that made this entry visible and passes it
                // to the tutorial screen.
                List viewedPages = TutorialRules.getTutorialPages(services.getProfileFlow());
                navigateTo(new TutorialScreen(viewedPages, services), "tutorials");
                break;
            }
            case ITEM_LOGOUT:
                // This only asks for confirmation; the actual logout happens in onEvent once the
                // positive button raises LOGOUT_POSITIVE.
                promptLogout(viewRef.get());
                break;

            default: break;
        }
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }
}
