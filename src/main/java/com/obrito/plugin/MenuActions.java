/*
 * Static toolbar helpers. addCloseItem adds a "Close" item with the close icon. submitApplication
 * tracks the close with the given result and resets the apply state. It then closes the active
 * view when the SDK was started from the host app, or otherwise goes to the apply screen, and
 * always returns true.
 */
package com.obrito.plugin;

import android.view.MenuItem;

/**
 * Common code for toolbar actions
 */
public abstract class MenuActions
{
    public static void addCloseItem(final ToolbarControl toolbarControl,
                                    final MenuItem.OnMenuItemClickListener listener)
    {
        toolbarControl.addMenuItem("Close", R.drawable.sypi_ic_close, listener);
    }

    public static boolean submitApplication(final PlugInManager host, final String resultString)
    {
        ApplyManager preFillManager = host.getPreFillManager();
        preFillManager.trackClose(resultString);
        preFillManager.resetApplyState();

        if(SdkState.Origin.HOST_APP == SdkState.getInstance().getSource())
        {
            host.getActiveView().close();
        }
        else
        {
            host.getActiveView().navigate(new NavigationEvent.ActionBuilderBase()
                .goTo(FlowScreen.APPLY)
                .build());
        }
        return true;
    }
}
