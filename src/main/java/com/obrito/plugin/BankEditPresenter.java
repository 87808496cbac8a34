/*
 * Runs the bank-account edit screen: it builds a BankEditView, adds banks through
 * AddBankAccountController, deletes them through BankAccountDeleter, then reloads the account list
 * and shows a result message. Deletion takes two steps. showDeleteConfirmation posts a
 * DeleteBankDialog, whose buttons publish BankDeleteEvent values on EventBusHelper, and onEvent
 * passes a confirmed bank to startDelete. Both controllers report back through this object's
 * callback methods, which funnel into addBank. addBank decides from its bankId argument whether to
 * run the add result (onAddBankResult) or the delete result (onDeleteBankResult). selectedBank and
 * selectedBankId, set in startDelete, are shared with the later delete-result steps.
 */
package com.obrito.plugin;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dratara.sdk.utility.JsonTool;
import com.dratara.sdk.utility.UiThreadUtil;

import java.lang.ref.WeakReference;

public class BankEditPresenter implements ViewProvider, ToolbarConfigurable, EventBusHelper.EventSubscriber, BackHandler, ToolbarAware, AddBankAccountController.AddBankAccountCallback, BankAccountDeleter.Callback {

    /**
     * Read from the login state once, at construction, and sent with every account fetch and add
     * request.
     */
    public final String accountToken;
    /**
     * Shared with the view and refilled by addBank; createView replaces a null one with an empty
     * PaymentDetails.
     */
    public PaymentDetails bankModel;
    public final PlugInManager app;
    /**
     * Weak, so a view that is gone is not kept alive; each UI action returns early or skips
     * rendering when it has been cleared.
     */
    public WeakReference<BankEditView> viewRef = new WeakReference<>(null);
    public String alertMessage;
    public int editMode;
    /**
     * When true, a finished add navigates to a PaymentPresenter for bankModel instead of back to
     * the current section.
     */
    public boolean cdFlow;
    /**
     * Set by startDelete and compared in clearDefaultBankIfNeeded once the delete finishes.
     */
    public String selectedBankId;
    public BankAccount selectedBank;

    public BankEditPresenter(PlugInManager activity, PaymentDetails bankModel, int editMode) {
        app = activity;
        this.bankModel = bankModel;
        this.editMode = editMode;
        accountToken = activity.getStateMachine().getLoginState().getAccountId();
        // Subscribes at once, so delete events reach this presenter even before the first
        // onResume.
        EventBusHelper.subscribe(this);
    }

    public void setCdFlow(boolean isCdFlow) {
        this.cdFlow = isCdFlow;
    }

    @Override
    public BankEditView createView(Context context) {
        // A view from an earlier createView is unhooked first, so it can no longer call back into
        // this presenter.
        BankEditView previous = viewRef.get();
        if (previous != null) {
            previous.setPresenter(null);
        }

        if (bankModel == null) {
            bankModel = new PaymentDetails();
        }

        BankEditView view = createBankView(context);
        viewRef = new WeakReference<>(view);
        StyleService style = app.getProfileFlow();
        view.setPresenter(this);
        view.bind(bankModel, editMode);
        view.setStyle(style);
        app.getEventTracker().buildScreenView("edit banks").send();

        // The pending alert shows only on the first view this presenter builds, not when a view is
        // rebuilt.
        if (previous == null) {
            showAddSuccessAlert();
        }

        return view;
    }

    public void trackDeleteBankTap() {
        app.getEventTracker().buildLabeledEvent("payments", "select delete bank", "tap").send();
    }

    @NonNull
    public BankEditView createBankView(Context context) {
        return new BankEditView(context);
    }

    @Override
    public boolean isFullWidth() {
        return false;
    }

    @Override
    public void onBack() {
        Navigator activeView = app.getActiveView();
        activeView.goBack();
    }

    /** Subscribed while the screen shows, so a left one takes no delete events. */
    @Override
    public void onResume() {
        EventBusHelper.subscribe(this);
    }

    @Override
    public void onDetach() {
        EventBusHelper.unsubscribe(this);
    }

    @Override
    public void configureToolbar(ToolbarControl bar) {
        StyleService styles = app.getProfileFlow();
        final String text = styles.getRef("payment", "editBanks", "screenTitle").getValue();
        bar.setTitle(text);
    }

    public void onDoneClicked() {
        BankEditView view = viewRef.get();
        if (view == null) {
            return;
        }

        app.getEventTracker().buildLabeledEvent("payments", "edit banks", "tap done").send();
        // The loading indicator started here is hidden by onFailure, or by onAddBankResult or
        // onDeleteBankResult after the accounts are reloaded.
        app.getActiveView().showLoading();
        AddBankAccountController addBankAccountController = new AddBankAccountController(app);
        // Setting the callback before submitting routes the result to onSuccess or onFailure
        // below.
        addBankAccountController.callback = this;
        AddBankAccountController.AddBankAccountRequest request = buildAccountRequest(view.getPaymentAddBankView());
        addBankAccountController.submitAddBankAccount(request);
    }

    public void onDeleteBankClicked(BankAccount bankNickName) {

        BankEditView bankEditView = viewRef.get();
        if (bankEditView == null) {
            return;
        }
        // Only the dialog is shown here; nothing is deleted until its positive button publishes
        // DELETE_BANK_SUCCESS.
        showDeleteConfirmation(bankNickName);
        app.getEventTracker().buildLabeledEvent("payments", "delete bank", "tap").send();
        app.getEventTracker().buildScreenView("delete bank alert").send();
    }

    public void trackCheckingTypeTap() {
        app.getEventTracker().buildLabeledEvent("payments", "select checking account type", "tap").send();
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // Reloads the accounts through addBank's empty-id branch.
        addBank("");
    }

    public void trackSavingsTypeTap() {
        app.getEventTracker().buildLabeledEvent("payments", "select savings account type", "tap").send();
    }

    @Override
    public void onFailure(ApiResponse response) {
        ErrorDialogs.showErrorMessage(app.getEventTracker(), "edit banks", response.getMessageText());
        app.getActiveView().hideLoading();
    }

    public void onAddBankResult(boolean success) {
        // Navigation, the message bar and hiding the loader all run on a background task, and the
        // navigation happens whether or not the reload succeeded.
        app.runInBackground(() -> {
            if (cdFlow) {
                app.getActiveView().navigate(new PaymentPresenter(app, bankModel));
            } else {
                NavigationEvent request = new NavigationEvent.ActionBuilderBase()
                    .withScreen(app.getActiveView().currentSection())
                    .build();

                app.getActiveView().navigate(request);
            }

            if (success) {
                // The selection was set by addBank just before this call when the reload
                // succeeded; if there is none, the message gets an empty name.
                BankAccount bankAccount = bankModel.getSelectedBank();
                String bankName = "";
                if (bankAccount != null) {
                    bankName = bankAccount.getNickNameWithLast4AccountNumbers();
                }

                StyleService style = app.getProfileFlow();
                // The style text's "bank_name" placeholder is replaced by the nickname with the
                // last four digits.
                String message = buildAddSuccessMessage(style, bankName);
                app.getActiveView().showMessage(new MessageBar.MessageBarState(2, message, "payments", "bank added successfully"));
            } else {
                ErrorDialogs.showDefaultError();
            }

            app.getActiveView().hideLoading();
        });
    }

    /**
     * A non-empty bankId means a bank was added: accounts are fetched with the session token and
     * the new bank is selected. An empty bankId means one was deleted: the fetch also uses the
     * session token. bankId must not be null.
     */
    public final void addBank(final String bankId) {
        app.runInBackground(() -> {
            boolean addBank = !bankId.isEmpty();

            // The fetch is blocking and runs on the background task; the returned JSON is loaded
            // even when the response is not a success.
            ApiResponse response = ApiResponse.fromRequest(PaymentRequests2.bankAccounts(accountToken));
            boolean success = response.isSuccess();

            bankModel.loadBankAccounts(response.getRawJson());

            // The new bank is selected only on a successful reload, so a failed one keeps the old
            // selection.
            if (addBank) {
                if (success) {
                    bankModel.setSelectedBankId(bankId);
                }

                onAddBankResult(success);
            } else {
                clearDefaultBankIfNeeded();
                onDeleteBankResult(success);
            }
        });
    }

    /**
     * Clears the default selection when the list is now empty, or when the deleted id matches it
     * ignoring case: deleting "AB12" while "ab12" is selected clears it, but deleting "AB12" while
     * "CD34" is selected keeps "CD34".
     */
    public final void clearDefaultBankIfNeeded() {
        if (!bankModel.getBankAccounts().isEmpty()) {
            String defaultBankId = bankModel.getSelectedBankId();
            if (selectedBankId.equalsIgnoreCase(defaultBankId)) {
                bankModel.setSelectedBankId("");
            }
        } else {
            bankModel.setSelectedBankId("");
        }
    }

    public void onDeleteBankResult(boolean success) {
        // Re-rendering the list has to run on the UI thread, and it is skipped if the view is
        // gone; the message part runs separately in the background.
        UiThreadUtil.post(() -> {
            BankEditView bankEditView = viewRef.get();
            if (bankEditView == null) {
                return;
            }

            bankEditView.getDeleteBankView()
                .render(bankModel);
        });

        app.runInBackground(() -> {
            if (success) {
                StyleService style = app.getProfileFlow();
                // Uses the bank stored by startDelete, so this relies on that call having run
                // first.
                String nickName = selectedBank.getNickNameWithLast4AccountNumbers();
                String message = buildDeleteSuccessMessage(style, nickName);
                app.getActiveView().showMessage(new MessageBar.MessageBarState(2, message, "payments", "bank deleted successfully"));
            } else {
                ErrorDialogs.showDefaultError();
            }
            app.getActiveView().hideLoading();
        });
    }

    public void trackAddBankTap() {
        app.getEventTracker().buildLabeledEvent("payments", "select add bank", "tap").send();
    }

    public void trackDeleteCancelTap() {
        app.getEventTracker().buildLabeledEvent("payments", "confirm delete bank alert", "tap cancel").send();
    }

    public void setPendingAlert(String alert) {
        alertMessage = alert;
    }

    /**
     * Does nothing, not even tracking, when no view exists.
     */
    public void startAddBank() {

        BankEditView view = viewRef.get();
        if (view != null) {
            app.getEventTracker().buildLabeledEvent("payments", "add new bank", "tap").send();
            view.openAddBank();
        }
    }

    public AddBankAccountController.AddBankAccountRequest buildAccountRequest(AddBankView bankAddView) {
        String accountNumber = bankAddView.getAccountNumber();
        String routingNumber = bankAddView.getRoutingNumber();
        String accountType = bankAddView.getBankAccountType();
        String nickName = bankAddView.getNickName();
        // The four form values are read straight from the add view and paired with the account
        // token; no checks are made here.
        return new AddBankAccountController.AddBankAccountRequest(accountToken, accountNumber, routingNumber, accountType, nickName);
    }

    public String buildAddSuccessMessage(StyleService style, String bankName) {
        return style.getRef("payment", "editBanks", "addBank", "successMessage")
            .getValue()
            .replace("bank_name", bankName);
    }

    public String buildDeleteSuccessMessage(StyleService style, String bankName) {
        return style.getRef("payment", "editBanks", "deleteBank", "successMessage")
            .getValue()
            .replace("bank_name", bankName);
    }

    /**
     * Builds a confirmation dialog that can't be cancelled, whose buttons publish delete events
     * instead of calling the presenter directly. Any subscribed presenter's onEvent receives them.
     */
    public static class DeleteBankDialog implements EventBusHelper.DialogFactory {

        public final CharSequence message;
        public final CharSequence title;

        public final BankAccount bank;

        public DeleteBankDialog(CharSequence message, CharSequence title, BankAccount bank) {
            this.message = message;
            this.title = title;
            this.bank = bank;
        }

        @Override
        public Dialog createDialog(@NonNull Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton(
                    R.string.sypi_cancel,
                    (dialog, which) -> EventBusHelper.publish(BankDeleteEvent.DELETE_BANK_CANCEL, null)
                )
                .setPositiveButton(
                    R.string.sypi_delete,
                    (dialog, which) -> EventBusHelper.publish(BankDeleteEvent.DELETE_BANK_SUCCESS, bank)
                );
            // The title is set only when the style text is non-empty, so an empty value gives a
            // dialog without a title.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            return builder.create();
        }
    }

    public final void showAddSuccessAlert() {
        if (!TextUtils.isEmpty(alertMessage)) {
            // These two fixed strings go into the title and subtitle arguments of
            // showDialogWithSubtitle, with alertMessage as the main text.
            CharSequence title = "Cancel";
            CharSequence message = "Ok";
            ErrorDialogs.showDialogWithSubtitle(alertMessage, title, message);
        }
    }

    @Override
    public void onEvent(Object event, Object[] payload) {
        if (event instanceof BankDeleteEvent) {
            BankDeleteEvent deleteEvent = (BankDeleteEvent) event;
            switch (deleteEvent) {
                case DELETE_BANK_SUCCESS:
                    // A success event whose payload is missing or does not hold a BankAccount is
                    // ignored.
                    if (payload != null && payload[0] != null && payload[0] instanceof BankAccount) {
                        BankAccount bankForDeletion = (BankAccount) payload[0];
                        startDelete(bankForDeletion);
                    }
                    break;
                case DELETE_BANK_CANCEL:
                // Any BankDeleteEvent other than success is tracked as a cancel tap.
                default:
                    trackDeleteCancelTap();
                    break;
            }
        } else if (event == EventBusHelper.DialogResult.DIALOG_CANCEL) {
            app.getActiveView().closeDialog();
        }
    }

    public final void showDeleteConfirmation(BankAccount bankAccount) {
        StyleService style = app.getProfileFlow();
        String confirmationMessage = style.getRef("payment", "editBanks", "deleteBank", "confirmationDialogMessage")
            .getValue();
        String nickName = bankAccount.getNickNameWithLast4AccountNumbers();
        confirmationMessage = confirmationMessage.replace("bank_name", nickName);
        CharSequence confirmationTitle = style.getRef("payment", "editBanks", "deleteBank", "confirmationDialogTitle")
            .getValue();
        ErrorDialogs.showDialog(new DeleteBankDialog(
            confirmationMessage,
            confirmationTitle,
            bankAccount
        ));
    }

    public void startDelete(BankAccount bankAccount) {
        app.getEventTracker().buildLabeledEvent("payments", "confirm delete bank alert", "tap delete").send();
        // These are stored before the request so that clearDefaultBankIfNeeded and the success
        // message can use them when the result arrives.
        selectedBank = bankAccount;
        selectedBankId = bankAccount.getBankId();
        BankAccountDeleter bankAccountDeleter = new BankAccountDeleter(app);
        // The callback is set before deleting, so results go to onSuccess2 or onFailure2.
        bankAccountDeleter.callback = this;
        app.getActiveView().showLoading();
        bankAccountDeleter.deleteBankAccount(selectedBankId);
    }

    @Override
    public void onSuccess2(ApiResponse response) {
        // The "bank_id" value from the response picks addBank's branch: a non-empty id takes the
        // add path, an empty one the delete path.
        addBank(JsonTool.getStringOrEmpty(response.getRawJson(), "bank_id"));
    }

    @Override
    public void onFailure2(ApiResponse response) {
        ErrorDialogs.showErrorMessage(app.getEventTracker(), "edit banks", response.getMessageText());
        app.getActiveView().hideLoading();
    }

    public enum BankDeleteEvent {DELETE_BANK_SUCCESS, DELETE_BANK_CANCEL}
}
