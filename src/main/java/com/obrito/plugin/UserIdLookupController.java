/*
 * Coordinates user-ID lookup. When the "lookupUserId" config flag is on, it opens a lookup screen
 * and later CVV or SSN verification steps. When the flag is off, it shows a dialog or opens a
 * configured URL instead. A retrieved ID is kept in pendingUserId, login becomes the root screen,
 * and a success message is shown; takePendingUserId then hands the ID out once. The constructor
 * subscribes this instance to the event bus so it receives user-dismissed dialog results.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class UserIdLookupController implements EventBusHelper.EventSubscriber {
    public final PlugInManager app;
    /**
     * Guards only pendingUserId; results and retryOnDismiss are accessed without it.
     */
    public final Object lock = new Object();

    public List results = new ArrayList();
    /**
     * An empty value means nothing is pending, and takePendingUserId resets the field to it.
     */
    public String pendingUserId = "";
    public boolean retryOnDismiss = false;

    public UserIdLookupController(PlugInManager application) {
        app = application;
        EventBusHelper.subscribe(this);
    }

    public List getResults() {
        return results;
    }

    /**
     * Reads and clears under the lock, so two callers cannot both receive the same ID; the second
     * one gets an empty string.
     */
    public String takePendingUserId() {
        synchronized (lock) {
            String pending = pendingUserId;
            pendingUserId = "";
            return pending;
        }
    }

    public boolean hasPendingUserId() {
        synchronized (lock) {
            return !TextUtils.isEmpty(pendingUserId);
        }
    }

    public void setPendingUserId(String pendingUserId) {
        synchronized (lock) {
            this.pendingUserId = pendingUserId;
        }
    }

    public void setResults(List results) {
        this.results = results;
    }

    public boolean isUserIdLookupEnabled() {
        return app.getProfileFlow().getConfigReader().getBoolean("lookupUserId", false);
    }

    public void retryPending() {
        startLoginFlow();
    }

    public void onLookupRequested() {
        // startUserIdLookup checks the flag again, so calling it directly with the flag off opens
        // the configured URL rather than this dialog.
        if (isUserIdLookupEnabled()) {
            startUserIdLookup();
        } else {
            ErrorDialogs.showDialog(dialogFactory);
        }
    }

    public void startUserIdLookup() {
        StyleService flow = app.getProfileFlow();
        if (flow.getConfigReader().getBoolean("lookupUserId", false)) {
            dispatchRequest(new LookupUserStep(app));
            app.getEventTracker().buildScreenView("lookup userid us").prs("1").send();
        } else {
            AppUtils.openUrl(flow.getConfigReader().getUrl("userIdLookup"));
        }
    }

    public void startCvvVerification() {
        // CVV verification uses LookupUserIdStep and SSN verification uses LookupUserIdController;
        // both receive this instance.
        dispatchRequest(new LookupUserIdStep(app, this));
        app.getEventTracker().buildScreenView("lookup userid verify cvv").prs("2").send();
    }

    public void startSsnVerification() {
        dispatchRequest(new LookupUserIdController(app, this));
        app.getEventTracker().buildScreenView("lookup userid verify ssn").prs("2").send();
    }

    public void onUserIdRetrieved(String userId) {
        // The ID is stored before login is made the root screen, so it is already pending when
        // login starts.
        setPendingUserId(userId);
        startLoginFlow();
        reportLookupSuccess(userId);
    }

    public void startLoginFlow() {
        new NavigationEvent.ActionBuilderBase().root(FlowScreen.LOGIN).execute(app);
    }

    @Override
    public void onEvent(Object eventType, Object[] args) {
        if (eventType instanceof EventBusHelper.DialogResult) {
            EventBusHelper.DialogResult result = (EventBusHelper.DialogResult) eventType;
            // Only DIALOG_USER_DISMISS does anything here; other results and events that are not a
            // DialogResult are ignored.
            if (result == EventBusHelper.DialogResult.DIALOG_USER_DISMISS) {
                app.getActiveView().onDialogDismissed();
                if (retryOnDismiss) {
                    startLoginFlow();
                    // The flag is cleared after navigating, so one dismissal triggers at most one
                    // return to login.
                    retryOnDismiss = false;
                }
            }
        }
    }

    public void reportLookupSuccess(String userId) {
        String prompt = app.getProfileFlow().getRef("lookupUserId", "login", "successMessage").getValue();
        // The retrieved user ID is passed into the message state together with the lookup labels.
        app.getActiveView().showMessage(new MessageBar.MessageBarState(2, prompt, "lookup userid", "successful userid retrieval", userId, null));
    }

    public final void dispatchRequest(ViewProvider request) {
        app.getActiveView().navigate(FlowScreen.LOGIN, request);
    }

    /**
     * Shown by onLookupRequested when lookup is disabled. Both buttons only close the dialog: OK
     * has an empty listener and Cancel has none.
     */
    public final EventBusHelper.DialogFactory dialogFactory = new EventBusHelper.DialogFactory() {
        @Override
        public Dialog createDialog(Context context) {
            AlertDialog result = new AlertDialog.Builder(context)
                    .setMessage("")
                    .setPositiveButton(R.string.sypi_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(R.string.sypi_cancel, null)
                    .create();
            return result;
        }
    };
}
