/*
 * Drives the credit score error screen. createView builds the view through newView and keeps it
 * only through a weak reference. It then hands the view this presenter, themes it from the profile
 * and records a screen view. Closing navigates to the account screen and records a cancel tap. The
 * toolbar shows only the profile title, with no navigation icon.
 */
package com.obrito.plugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.lang.ref.WeakReference;

public class CreditScoreErrorPresenter implements ViewProvider, ToolbarConfigurable, ToolbarAware
{
    public final PlugInManager plugin;
    /**
     * Starts as an empty reference rather than null, so get() can be called before any view
     * exists.
     */
    public WeakReference<CreditScoreErrorView> viewRef = new WeakReference<>(null);
    public AnalyticsTracker eventTracker;

    public CreditScoreErrorPresenter(final PlugInManager plugin)
    {
        this.plugin = plugin;
        this.eventTracker = plugin.getEventTracker();
    }

    @Override
    public CreditScoreErrorView createView(Context context)
    {
        final CreditScoreErrorView view = newView(context);
        this.viewRef = new WeakReference<>(view);

        view.setPresenter(this);
        view.applyTheme(plugin.getProfileFlow());

        eventTracker
                .buildEvent()
                .setEventType(TrackingEvent.EventType.ScreenView)
                .cd("credit score error screen")
                .send();

        return view;
    }

    @Override
    public void onClose()
    {
        closeScreen();
    }

    @Override
    public boolean isCloseable()
    {
        return true;
    }

    @Override
    public boolean isFullWidth()
    {
        return true;
    }

    /**
     * Kept as its own method so a subclass can supply another view type.
     */
    public CreditScoreErrorView newView(final Context context)
    {
        return new CreditScoreErrorView(context);
    }

    public void closeScreen()
    {
        final NavigationEvent.ActionBuilderBase builder = new NavigationEvent.ActionBuilderBase();
        final NavigationEvent request = builder.setDestination(FlowScreen.ACCOUNT).build();
        plugin.getActiveView().navigate(request);

        eventTracker
                .buildEvent()
                .setEventType(TrackingEvent.EventType.Event)
                .ec("credit score error screen")
                .ea("cancel")
                .el("tap")
                .send();
    }

    @Override
    public void configureToolbar(ToolbarControl control)
    {
        // Removes the navigation icon and any earlier menu items before the title is set.
        control.setNavigationIcon((Drawable)null);
        control.clearMenu();

        final String titleText = plugin
                .getProfileFlow()
                .getRef("creditScore", "error", "title")
                .getValue();

        control.setTitle(titleText);

        final Toolbar toolbar = control.getToolbar();
        // Posted because the action menu view may not exist until the toolbar has processed its
        // menu. When no menu view is found nothing changes; otherwise its first child gets the
        // close id.
        toolbar.post(() -> {
            final ViewGroup actionMenu = ViewExtensionsKt.findActionMenuView(toolbar);
            if (actionMenu != null) {
                final View close = actionMenu.getChildAt(0);
                close.setId(R.id.menuItemClose);
            }
        });
    }
}
