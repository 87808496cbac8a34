/*
 * Drives the credit score screen: it builds the view from the manager's report and reasons, and
 * turns each user tap into a navigation, a URL, a phone call or a dialog, each paired with an
 * analytics event. Unenrolling takes several steps: unenroll shows a confirm dialog that posts
 * named events; onEvent catches the confirm event through the event bus and runs unenrollAccount
 * in the background. That call then clears the stored report and goes to the account screen, or
 * shows an error dialog. The view is held only through a weak reference, so getView can return
 * null once the view is gone.
 */
package com.obrito.plugin.creditscore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.obrito.plugin.AnalyticsOverlay;
import com.obrito.plugin.AnalyticsOverlay.ConfirmDialogBuilder;
import com.obrito.plugin.AnalyticsTracker;
import com.obrito.plugin.ApiResponse;
import com.obrito.plugin.AppUtils;
import com.obrito.plugin.GpShopperSdk;
import com.obrito.plugin.CreditHealthRequests;
import com.obrito.plugin.CreditScorePlugin;
import com.obrito.plugin.ErrorDialogs;
import com.obrito.plugin.EventBusHelper;
import com.obrito.plugin.FlowScreen;
import com.obrito.plugin.NavigationEvent;
import com.obrito.plugin.PaletteStyler;
import com.obrito.plugin.PlugInManager;
import com.obrito.plugin.ProblemAction;
import com.obrito.plugin.R;
import com.obrito.plugin.SypiRequest;
import com.obrito.plugin.StyleService;
import com.obrito.plugin.TipsAction;
import com.obrito.plugin.ToolbarAware;
import com.obrito.plugin.ToolbarConfigurable;
import com.obrito.plugin.ToolbarControl;
import com.obrito.plugin.TrackingEvent;
import com.obrito.plugin.ViewExtensionsKt;
import com.obrito.plugin.ViewProvider;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

public class CreditScorePresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware, EventBusHelper.EventSubscriber {

    public final PlugInManager pluginContext;
    /**
     * A weak reference, so this presenter does not keep a discarded view alive. It is raw-typed,
     * so every read casts to CreditScoreView.
     */
    public WeakReference cardViewRef = new WeakReference<>(null);
    public AnalyticsTracker tracker;

    /**
     * Subscribes at construction so onEvent receives the unenroll dialog's confirm event.
     */
    public CreditScorePresenter(PlugInManager context) {
        pluginContext = context;
        tracker = context.getEventTracker();
        EventBusHelper.subscribe(this);
    }

    @Override
    public CreditScoreView createView(Context context) {
        // Unhooks the previous view first, so taps on a stale view no longer reach this presenter
        // once a new view replaces it.
        CreditScoreView oldView = (CreditScoreView) cardViewRef.get();
        if ( oldView != null ) {
            oldView.setPresenter(null);
        }
        final CreditScoreView cardView = newCardView(context);
        cardViewRef = new WeakReference(cardView);
        cardView.setPresenter(this);

        // Binds the progress model and the reasons list as they are at creation time. Later
        // CREDIT_SCORE events are not handled here.
        populateView(cardView);

        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score view")
                .send();

        cardView.setUserName(getGreeting());
        return cardView;
    }

    /**
     * Inserts the account holder's first name after "for ". Throws NullPointerException when the
     * idle timer has no account snapshot.
     */
    public String getGreeting() {
        return String.format("for %s", Objects.requireNonNull(pluginContext.getIdleTimer().getAccountSnapshot()).getFirstName());
    }


    public CreditScoreView getView() {
        return (CreditScoreView) cardViewRef.get();
    }

    /**
     * Only opens the confirm dialog. The enrollment change itself happens later, in
     * unenrollAccount, after the confirm event arrives.
     */
    public void unenroll() {
        showUnenrollDialog();
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("unenroll")
                .el("tap")
                .send();
    }

    public void showInfluences() {
        pluginContext.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new CreditScorePlugin(pluginContext));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("see what influences your credit")
                .el("tap")
                .send();
    }

    public void showLearnMore() {
        // Stays on the CREDIT_SCORE screen but hands it the presenter of the same simple name from
        // the parent package, not this class.
        pluginContext.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new com.obrito.plugin.CreditScorePresenter(pluginContext));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("learn more")
                .el("tap")
                .send();
    }

    /**
     * Navigates exactly as showLearnMore does; the two differ only in the analytics action they
     * send.
     */
    public void showLearnMoreAbout() {
        pluginContext.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new com.obrito.plugin.CreditScorePresenter(pluginContext));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("learn more about credit score")
                .el("tap")
                .send();
    }

    public void onUnenrollErrorOk() {
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score unenroll error")
                .ea("tap ok")
                .el("tap")
                .send();
    }

    public void callTransUnion() {
        // Dials whatever phone number the current view shows, so it needs a live view.
        AppUtils.dialPhone(getView().getPhoneNumber());
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("call transunion")
                .el("tap")
                .send();
    }

    public void showProblemReport() {
        pluginContext.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new ProblemAction(pluginContext));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("see a problem with your score")
                .el("tap")
                .send();
    }

    public void showTips() {
        pluginContext.getActiveView().navigate(FlowScreen.CREDIT_SCORE, new TipsAction(pluginContext));
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("see tips to improve your credit")
                .el("tap")
                .send();
    }

    @Override
    public void onEvent(Object eventName, Object[] params) {
        // Only the confirm event from the unenroll dialog is acted on here; the cancel event is
        // ignored. Unenrolling blocks on a network call, so it runs on a background thread.
        // Earlier score screens stay subscribed until collected; only the one shown unenrolls.
        if ("unenroll.dialog.confirm".equals(eventName) && pluginContext.getActiveView().getCurrentPresenter() == this) {
            GpShopperSdk.execute(this::unenrollAccount);
        }
    }

    public void openCreditReport() {
        // Both report links come from the profile's config by key: "creditScore1" here and
        // "creditScore2" for disputes.
        AppUtils.openUrl( pluginContext.getProfileFlow().getConfigReader().getUrl("creditScore1") );
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("credit report")
                .el("tap")
                .send();
    }

    public void openDispute() {
        AppUtils.openUrl( pluginContext.getProfileFlow().getConfigReader().getUrl("creditScore2") );
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("dispute")
                .el("tap")
                .send();
    }

    /**
     * Dialog texts are read from the profile's style references under creditScore/unenroll. The
     * confirm event name must match the string onEvent checks, or confirming would do nothing.
     */
    public final void showUnenrollDialog() {
        StyleService styles = pluginContext.getProfileFlow();
        String message = styles.getRef("creditScore", "unenroll", "message").getValue();
        String title = styles.getRef("creditScore", "unenroll", "title").getValue();
        String yesText = styles.getRef("creditScore", "unenroll", "yesButton").getValue();
        String noText = styles.getRef("creditScore", "unenroll", "noButton").getValue();
        final ConfirmDialogBuilder dialogConf = new ConfirmDialogBuilder(message, yesText);
        dialogConf.setTitle(title);
        dialogConf.setNegativeButton( noText );
        dialogConf.setCancelEvent( "unenroll.dialog.cancel" );
        dialogConf.setConfirmEvent( "unenroll.dialog.confirm" );
        final AnalyticsOverlay trackingOverlay = new UnenrollPopupTracker();
        // The dialog is shown with the tracker class's simple name as its tag, and the overlay
        // reports cancel, unenroll and screen-view events for it.
        pluginContext.getDataStore().showDialog( dialogConf.build(trackingOverlay), UnenrollPopupTracker.class.getSimpleName() );
    }

    public final void showUnenrollError() {
        // The builder lambda gets a Context when the dialog is actually shown. Title and message
        // are fixed English text in the inflated prompt layout, tinted from the palette.
        ErrorDialogs.showDialog( (Context context) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View view = LayoutInflater.from(context).inflate(R.layout.sypi_credit_score_unenroll_prompt, null, false);
            TextView title = view.findViewById(R.id.tvUnenrollTitlePrompt);
            TextView message = view.findViewById(R.id.tvUnenrollMessagePrompt);
            StyleService styleService = pluginContext.getProfileFlow();

            title.setText("Error");
            title.setTextColor(styleService.getPalette().onSurfaceColor());

            message.setText("Sorry, we weren't able to complete your request. We recommend trying again in a few minutes.");
            // The message uses the on-surface colour at the palette's medium alpha, so it reads as
            // secondary to the title.
            message.setTextColor(ColorUtils.setAlphaComponent(styleService.getPalette().onSurfaceColor(), PaletteStyler.alphaMedium));

            builder.setView(view);
            // OK only closes the dialog and records the tap through onUnenrollErrorOk.
            builder.setNegativeButton(R.string.sypi_ok, (dialog, id) -> onUnenrollErrorOk());

            return builder.create();
        });
    }

    public void onUnenrollFailed() {
        showUnenrollError();
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score unenroll error")
                .send();
    }

    public void populateView(CreditScoreView view) {
        List list = pluginContext.getCreditScoreManager().getReasons();
        // getReasons returns a raw List, so the cast here is unchecked. The progress model holds
        // the manager's report as it was at this moment.
        view.bind(pluginContext.getProfileFlow(), pluginContext.getCreditScoreManager().createProgressModel(), (List<CreditScoreData.ReasonItem>) list);
    }

    public CreditScoreView newCardView(Context context) {
        return new CreditScoreView(context);
    }

    @Override
    public void configureToolbar(ToolbarControl control) {
        // Swaps the back arrow for a close menu item, which makes onClose the screen's exit.
        control.setNavigationIcon((Drawable) null);
        control.showCloseMenu();
        control.setTitle(pluginContext.getProfileFlow().getRef("creditScore","landingPage", "title" ).getValue());
        final Toolbar toolbar = control.getToolbar();
        // Posted so it runs after the toolbar has laid out its menu views. If the action menu view
        // is not found, nothing changes; otherwise its first child gets the close id.
        toolbar.post(() -> {
            // give the close button in the toolbar's menu a stable id
            final ViewGroup amv = ViewExtensionsKt.findActionMenuView(toolbar);
            if (amv == null) return;
            final android.view.View closeButton = amv.getChildAt(0);
            closeButton.setId(R.id.menuItemClose);
        });
    }

    @Override
    public boolean isCloseable() {
        return true;
    }

    @Override
    public boolean isFullWidth() {
        return true;
    }

    @Override
    public void onClose() {
        // Closing always returns to the ACCOUNT screen rather than popping back, then logs a
        // cancel tap.
        pluginContext.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                .setTarget(FlowScreen.ACCOUNT)
                .build());
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score view")
                .ea("cancel")
                .el("tap")
                .send();
    }

    public void navigateToAccount() {
        final PlugInManager app = pluginContext;
        app.getActiveView().navigate(FlowScreen.ACCOUNT);
    }

    /**
     * Runs on the background thread started by onEvent, since the request blocks. Only an exact
     * "200" status counts as success; any other code shows the error dialog. hideLoading follows
     * both outcomes.
     */
    public void unenrollAccount() {
        SypiRequest request = CreditHealthRequests.buildEnrollmentPut(pluginContext, false);
        pluginContext.getActiveView().showLoading();
        if ("200".equals(ApiResponse.fromRequest(request).getStatusCode())) {
            // successful unenrollment
            pluginContext.getCreditScoreManager().clearReport();
            navigateToAccount();
        } else {
            onUnenrollFailed();
        }
        pluginContext.getActiveView().hideLoading();
    }

    /**
     * Passed to the confirm dialog builder, which calls these hooks with a tracker. All of them
     * log under the "credit score view with unenroll popup" category.
     */
    public static class UnenrollPopupTracker extends AnalyticsOverlay {
        @Override
        public void trackCancel(AnalyticsTracker tracker) {
            tracker.buildEvent()
                    .setEventType(TrackingEvent.EventType.Event)
                    .ec("credit score view with unenroll popup")
                    .ea("cancel")
                    .el("tap")
                    .send();
        }

        @Override
        public void trackUnenroll(AnalyticsTracker tracker) {
            tracker.buildEvent()
                    .setEventType(TrackingEvent.EventType.Event)
                    .ec("credit score view with unenroll popup")
                    .ea("unenroll")
                    .el("tap")
                    .send();
        }

        @Override
        public void trackScreenView(AnalyticsTracker tracker) {
            tracker.buildEvent()
                    .setEventType(TrackingEvent.EventType.ScreenView)
                    .cd("credit score view with unenroll popup")
                    .send();
        }
    }

}
