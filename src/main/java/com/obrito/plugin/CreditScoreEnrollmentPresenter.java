/*
 * Presents the credit score enrollment screen. createView builds and binds the view and logs a
 * screen view, and enroll passes handleEnrollment to GpShopperSdk.execute and logs the tap.
 * handleEnrollment sends the enrollment request. On status "200" it starts a score reload and
 * opens the enrolled screen; otherwise it opens the declined screen, and both open as
 * CREDIT_SCORE. Back returns to the account screen, and the toolbar's close view is given a fixed
 * id after the toolbar is laid out.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.obrito.plugin.creditscore.CreditScorePresenter;

import java.lang.ref.WeakReference;

public class CreditScoreEnrollmentPresenter
    implements ViewProvider, ToolbarConfigurable, ToolbarAware
{
    public final PlugInManager host;
    /**
     * The weak reference lets the view be collected while this presenter lives. It stays empty
     * until createView runs.
     */
    public WeakReference<CreditScoreEnrollView> viewRef = new WeakReference<>(null);
    public AnalyticsTracker tracker;

    public CreditScoreEnrollmentPresenter(PlugInManager host)
    {
        this.host = host;
        tracker = host.getEventTracker();
    }

    public CreditScoreEnrollView createEnrollView(final Context context)
    {
        return new CreditScoreEnrollView(context);
    }

    public CreditScorePresenter createEnrolledScreen()
    {
        return new CreditScorePresenter(host);
    }

    public CreditScoreErrorPresenter createDeclinedScreen()
    {
        return new CreditScoreErrorPresenter(host);
    }

    @NonNull
    @Override
    public CreditScoreEnrollView createView(final Context context)
    {
        CreditScoreEnrollView view = createEnrollView(context);
        viewRef = new WeakReference<>(view);
        view.setListener(this);
        view.bindContent(host.getProfileFlow());
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score enrollment")
                .send();
        return view;
    }

    public void enroll()
    {
        // The tap event is sent right after the work is handed off, without waiting for the
        // enrollment result.
        GpShopperSdk.execute(this::handleEnrollment);
        tracker.buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score enrollment")
                .ea("enroll credit score")
                .el("tap")
                .send();
    }

    public void handleEnrollment()
    {
        SypiRequest request = CreditHealthRequests.buildEnrollmentPut(host, true);
        host.getActiveView().showLoading();
        NavigationEvent event;
        ApiResponse response = ApiResponse.fromRequest(request);
        // Any status other than "200", including a null one, leads to the declined screen.
        if("200".equals(response.getStatusCode()))
        {
            // The score manager reloads the report before the enrolled screen is opened.
            host.getCreditScoreManager().loadFromServer();
            event = new NavigationEvent.ActionBuilderBase()
                    .open(FlowScreen.CREDIT_SCORE, createEnrolledScreen())
                    .build();
        }
        else
        {
            event = new NavigationEvent.ActionBuilderBase()
                    .open(FlowScreen.CREDIT_SCORE, createDeclinedScreen())
                    .build();
        }
        // Loading is hidden before navigating in both outcomes.
        host.getActiveView().hideLoading();
        host.getActiveView().navigate(event);
    }

    @Override
    public void onBackPressed()
    {
        host.getActiveView()
            .navigate(new NavigationEvent.ActionBuilderBase()
                .backTo(FlowScreen.ACCOUNT)
                .build());
        tracker.buildEvent()
               .setEventType(TrackingEvent.EventType.Event)
               .ec("credit score enrollment")
               .ea("cancel")
               .el("tap")
               .send();
    }

    @Override
    public void configureToolbar(ToolbarControl toolbarControl)
    {
        toolbarControl.setHomeIcon((Drawable) null);
        toolbarControl.addCloseItem();

        StyleService flow = host.getProfileFlow();
        String screenTitle = flow.getRef("creditScore", "enroll", "title")
                                 .getValue();
        toolbarControl.setTitle(screenTitle);

        // Posting defers the lookup until the toolbar has processed its menu. If no action menu
        // view is found, the id is left unset.
        Toolbar toolbarView = toolbarControl.getToolbar();
        // the close item is the first child of the toolbar's menu view
        toolbarView.post(() ->
        {
            ViewGroup menuView = ViewExtensionsKt.findActionMenuView(toolbarView);
            if (menuView != null)
            {
                View closeView = menuView.getChildAt(0);
                closeView.setId(R.id.menuItemClose);
            }
        });
    }

    /**
     * Always true, so every back press goes to onBackPressed.
     */
    @Override
    public boolean handlesBackPress()
    { return true; }

    @Override
    public boolean isFullWidth()
    {
        return true;
    }
}
