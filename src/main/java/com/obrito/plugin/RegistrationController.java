/*
 * Holds registration state for the plug-in: the item list, an error message, the expedited flag
 * and a user ID waiting for login. It also starts the registration screens. startRegistration
 * opens the in-app flow when the config enables registration, and otherwise shows a dialog that
 * sends the user to the registration web page. setExpeditedData opens a registration presenter on
 * the login screen and records a screen view tagged by the expedited flag.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.List;

public class RegistrationController
{
    /**
     * Reads the registration URL and message once, when the factory is built, so the dialog shows
     * the values current at that moment.
     */
    public static class RegistrationDialogFactory implements EventBusHelper.DialogFactory
    {
        public final String url;
        public final String message;

        public RegistrationDialogFactory(PlugInManager manager)
        {
            StyleService style = manager.getProfileFlow();
            this.url = style.getConfigReader().getUrl("userRegistration");
            this.message = style.getRef("login", "registerMessage").getValue();
        }

        @Override
        public Dialog createDialog(final Context context)
        {
            return new AlertDialog
                    .Builder(context)
                    .setMessage(message)
                    .setPositiveButton(R.string.sypi_ok, (di, i) -> {
                        try
                        {
                            // Opening the page needs an app that handles ACTION_VIEW for this URL;
                            // when there is none, the failure is only logged.
                            final Uri uri = Uri.parse(url);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        catch(ActivityNotFoundException anfe)
                        {
                            SypiLog.logStackTrace(anfe);
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
        }
    }

    public final PlugInManager plugin;
    /**
     * A raw list; setItems stores the given list itself, not a copy.
     */
    public List items = new ArrayList<>();
    public String errorMessage = "";
    public boolean expedited = false;
    /**
     * User ID of a registration that has not logged in yet: login prefills it and holds back the
     * automatic login until it is cleared by a successful login.
     */
    public String pushToken = "";

    public RegistrationController(PlugInManager plugin)
    {
        this.plugin = plugin;
    }

    public String getUserId()
    {
        return pushToken;
    }

    public void setUserId(String userId)
    {
        // Null is stored as an empty string.
        pushToken = userId == null ? "" : userId;
    }

    /**
     * Returns the same field as getUserId.
     */
    public String getPendingRegistration()
    {
        return pushToken;
    }

    public List getItems()
    {
        return items;
    }

    public boolean isExpedited()
    {
        return expedited;
    }

    public void setItems(List items)
    {
        this.items = items;
    }

    public void setExpedited(boolean expedited)
    {
        this.expedited = expedited;
    }

    public void setExpeditedData(SypiResponse response)
    {
        RegistrationPresenter presenter = new RegistrationPresenter(plugin);
        presenter.setExpeditedData(response);
        plugin.getActiveView().navigate(FlowScreen.LOGIN, presenter);

        TrackingEvent trackingEvent = plugin.getEventTracker().buildScreenView("create profile");
        // The expedited flag must be set before this method is called. Expedited registrations are
        // tagged with cd2, and all others get prs 3.
        if(isExpedited())
            trackingEvent.cd2("expedited registration");
        else
            trackingEvent.prs("3");
        trackingEvent.send();

    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void createProfileDefault()
    {
        // Opens the same registration screen, passing no response to the presenter.
        setExpeditedData(null);
    }

    public void openLoginScreen()
    {

        NavigationEvent.ActionBuilderBase actionBuilderBase = new NavigationEvent.ActionBuilderBase().root(FlowScreen.LOGIN);
        plugin.getActiveView().navigate(actionBuilderBase.build());
    }

    public void dismissView()
    {
        plugin.getActiveView().close();
    }

    public void startRegistration()
    {
        // A config with no registration entry counts as disabled, so the dialog path is taken.
        if(plugin.getProfileFlow().getConfigReader().isEnabled("registration", false))
        {
            plugin.getActiveView().navigate(FlowScreen.LOGIN, new RegistrationFlow(plugin));

            // Only the in-app path records a screen view, tagged prs 1.
            plugin.getEventTracker().buildScreenView("register us")
                    .prs("1")
                    .send();
        }
        else
        {
            ErrorDialogs.showDialog(new RegistrationDialogFactory(plugin));
        }
    }
}
