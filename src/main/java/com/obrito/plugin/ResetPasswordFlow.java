/*
 * Coordinates the password reset. startResetPassword opens the first step, or a help dialog when
 * the resetPassword flag is off. Each step screen is built with this controller, reads the shared
 * step labels from items and reports server replies back through handleAction. The first step
 * fills userId, and reset clears it when the flow ends. The controller subscribes to the event bus
 * when built, so onPasswordResetSuccess runs either when a step calls it or when the success
 * dialog publishes PASSWORD_RESET_SUCCESS, and it returns the app to the LOGIN root.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.JsonTool;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the reset password screens and finishes the flow when PASSWORD_RESET_SUCCESS arrives on
 * the event bus.
 */
public class ResetPasswordFlow
    implements EventBusHelper.EventSubscriber {

    public enum ResetEvent {
        PASSWORD_RESET_SUCCESS;

        /**
         * Returns a new array on each call.
         */
        public static ResetEvent[] allEvents() {
            return new ResetEvent[]{PASSWORD_RESET_SUCCESS};
        }
    }

    public final PlugInManager session;

    /**
     * Step labels shared by all reset screens. ResetPasswordFirstStep replaces the list when it is
     * built, and getItems returns this same list rather than a copy.
     */
    public List items = new ArrayList();
    /**
     * An empty string stands for no user; clearUserId puts it back.
     */
    public String userId = "";

    public List getItems() {
        return items;
    }

    /**
     * Shown when reset password is disabled. OK opens the configured resetPassword link.
     */
    public static class ResetHelpDialogFactory
        implements EventBusHelper.DialogFactory {
        public final String linkUrl;
        public final String helpMessage;

        @Override
        public Dialog createDialog(final Context context) {
            // OK opens linkUrl in an app that handles ACTION_VIEW. Cancel has no listener, so it
            // only closes the dialog.
            return new AlertDialog.Builder(context).setMessage(helpMessage)
                    .setPositiveButton(R.string.sypi_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // If no installed app can view the link, startActivity
                                        // throws ActivityNotFoundException, which is swallowed, so
                                        // the tap has no further effect.
                                        Uri passwdLink = Uri.parse(linkUrl);
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                passwdLink);
                                        context.startActivity(intent);
                                    } catch (final ActivityNotFoundException e) {
                                        // no app available to open the link
                                    }
                                }
                            })
                    .setNegativeButton(R.string.sypi_cancel, null).create();
        }

        /**
         * Link and message are read once, when the factory is built.
         */
        public ResetHelpDialogFactory(final PlugInManager session) {
            this.linkUrl = session.getProfileFlow().getConfigReader().getUrl("resetPassword");
            this.helpMessage = session.getProfileFlow()
                    .getRef("login", "resetPasswordMessage")
                    .getValue();
        }
    }

    public static class ResetSuccessDialogFactory
        implements EventBusHelper.DialogFactory {
        public final String title;
        public final String successMessage;

        @Override
        public Dialog createDialog(final Context context) {
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(successMessage)
                    .setPositiveButton(R.string.sypi_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // OK publishes an event instead of navigating, so onEvent of
                                    // subscribed controllers finishes the flow.
                                    EventBusHelper.publish(ResetEvent.PASSWORD_RESET_SUCCESS, null);
                                }
                            })
                    .create();
        }

        public ResetSuccessDialogFactory(String title,
                                         String successMessage) {
            this.title = title;
            this.successMessage = successMessage;
        }
    }

    public ResetPasswordFlow(PlugInManager session) {
        this.session = session;
        // Subscribed from construction. onEvent ignores anything that is not a ResetEvent.
        EventBusHelper.subscribe(this);
    }

    public void reset() {
        // clearUserId locks this too; the lock is reentrant.
        synchronized (this) {
            clearUserId();
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void clearUserId() {
        synchronized (this) {
            userId = "";
        }
    }

    public String getUserId() {
        return userId;
    }

    public void showCvvVerification() {
        // The screen is pushed before the screen view is reported. Both check screens report "2"
        // through prs, the new-password screen "3" and the first step "1".
        navigate(new ResetPasswordCvvStep(session, this));
        session
                .getEventTracker()
                .buildScreenView("reset password verify cvv")
                .prs("2")
                .send();
    }

    public void showSsnVerification() {
        navigate(new ResetPasswordSsnStep(session, this));
        session
                .getEventTracker()
                .buildScreenView("reset password verify ssn")
                .prs("2")
                .send();
    }

    public void showNewPasswordEntry() {
        navigate(new ResetPasswordStep(session, this));
        session
                .getEventTracker()
                .buildScreenView("enter new password")
                .prs("3")
                .send();
    }

    /**
     * Every step is pushed onto the LOGIN flow.
     */
    private void navigate(ViewProvider viewProvider) {
        session.getActiveView().navigate(FlowScreen.LOGIN, viewProvider);
    }

    /**
     * Clears the user id before returning to the LOGIN screen.
     */
    public void onPasswordResetSuccess() {
        // Clearing comes first, so the user id typed in the first step does not outlive the flow,
        // whichever step called this.
        reset();
        NavigationEvent.ActionBuilderBase request
                = new NavigationEvent.ActionBuilderBase();
        // The request names LOGIN as its root, unlike navigate, which pushes a step onto the LOGIN
        // flow.
        request.root(FlowScreen.LOGIN);
        session.getActiveView().navigate(request.build());
    }

    public boolean isResetPasswordEnabled() {
        // Treated as disabled when the feature flag is absent.
        return session.getProfileFlow()
                .getConfigReader().isEnabled("resetPassword", false);
    }

    public void startResetPassword() {
        // The flag is set before the feature check, so it is set in both branches.
        session.setPasswordReset(true);
        // With the flag on, the first step is pushed and "reset password us" is reported with prs
        // "1". Otherwise no screen is pushed and only the help dialog appears.
        if(isResetPasswordEnabled()){
            navigate(new ResetPasswordFirstStep(session));
            session
                    .getEventTracker()
                    .buildScreenView("reset password us")
                    .prs("1")
                    .send();
        } else {
            // The factory reads its link and message here, so a later config change does not reach
            // a dialog built from it.
            EventBusHelper.DialogFactory dialogFactory = new ResetHelpDialogFactory(session);
            ErrorDialogs.showDialog(dialogFactory);
        }
    }

    @Override
    public void onEvent(Object source, Object[] args) {
        // Only the event object is checked and args are ignored; the success dialog publishes with
        // null args.
        if (source != null && source instanceof ResetEvent) {
            ResetEvent event = (ResetEvent) source;
            switch (event) {
                case PASSWORD_RESET_SUCCESS:
                    onPasswordResetSuccess();
                    break;
            }
        }
    }

    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Receives the previous and current last four digits of the account number from an
     * accountTransfer reply; either can be an empty string.
     */
    public void startAccountTransfer(String previousLast4,
                                     String last4) {
        ResetPasswordController pwdController =
                new ResetPasswordController(session, this);

        // The transfer screen is the only reset screen given account data, and it receives that
        // data before it is handed to navigate.
        pwdController.setCredentials(previousLast4, last4);

        navigate(pwdController);

        // Unlike the step screens, this screen view is sent without a prs value.
        session
                .getEventTracker()
                .buildScreenView("reset password account transfer")
                .send();
    }

    public void handleAction(ApiResponse apiResponse,
                      String errorMsg) {
        // getAction must not be null, since a switch on a null String throws. Unknown actions show
        // errorMsg.
        switch (apiResponse.getAction()) {
            case "updatePassword":
                showNewPasswordEntry();
                break;
            // For a reply whose JSON has last_4_acct_no "1234" but no prev_last_4_acct_no, this
            // calls startAccountTransfer("", "1234").
            case "accountTransfer":
                // Missing account fields are passed as empty strings.
                startAccountTransfer(JsonTool.getStringOrEmpty(apiResponse.getJson(), "prev_last_4_acct_no"),
                        JsonTool.getStringOrEmpty(apiResponse.getJson(), "last_4_acct_no"));
                break;
            // Any other action shows errorMsg through ErrorDialogs, together with the event
            // tracker and "reset password".
            default:
                ErrorDialogs.showErrorMessage(session
                        .getEventTracker(), "reset password", errorMsg);
        }
    }

}
