/*
 * Models one card account as Gson reads it from account JSON. Gson maps the snake_case field names
 * straight to JSON keys and fills the nested Amounts and TransactionHistory types the same way.
 * parseAccount reads a single account and rejects one without amounts or without an
 * available-credit value. parseMultiAccounts reads the "accounts" array and fills each image URL
 * from a message looked up by the card art label. imageUrl and last4 are not JSON keys of their
 * own; they are set by the constructor, the setter or that lookup.
 */
package com.obrito.plugin.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.PlugInManager;
import com.obrito.plugin.utility.SypiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Gen5Account {
    private String imageUrl;
    private String last4;
    /**
     * These field names are the JSON keys Gson reads, so renaming a field stops it from being
     * filled.
     */
    private Amounts account_amounts;
    @Deprecated
    private String card_art_label;
    private String card_thumbnail;
    private String account_ending;
    private boolean ebill_enrollment;
    private boolean autopay_enrollment;
    private boolean multiple_presentation_instruments;
    private boolean card_activation_required;
    private boolean card_activation_allowed;
    private boolean cli_eligible;
    private String snapshot_token;
    private TransactionHistory transaction_history;

    public Gen5Account(String _imageUrl, String _last4) {
        imageUrl = _imageUrl;
        last4 = _last4;
    }

    /**
     * Amounts stay as the strings the server sends; nothing here parses or formats them.
     */
    public static class Amounts {
        String available_credit;
        String current_balance;
        String payment_due_date;
        String statement_balance;
        String total_credit_limit;
        String total_minimum_due;

        public String getAvailableCredit() {
            return available_credit;
        }

        public String getCurrentBalance() {
            return current_balance;
        }

        public String getPaymentDueDate() {
            return payment_due_date;
        }

        public String getStatementBalance() {
            return statement_balance;
        }

        public String getTotalCreditLimit() {
            return total_credit_limit;
        }

        public String getTotalMinDue() {
            return total_minimum_due;
        }

        /**
         * Returns null for null input, and also when Gson throws; the exception is logged rather
         * than passed on.
         */
        public static Amounts parseAmounts(JsonObject _json) {
            if ( _json == null ) return null;
            Amounts newAmounts = null;
            try {
                Gson gson = new Gson();
                newAmounts = gson.fromJson(_json, Amounts.class);
            } catch(Throwable ex) {
                SypiLog.logStackTrace(ex);
            }
            return newAmounts;
        }
    }

    public static class Transaction {
        String date;
        String label;
        String value;

        public String getDate() {
            return date;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    public static class TransactionHistory {
        String header;
        /**
         * Gson fills this only when the "transactions" key is present; otherwise it stays null.
         */
        List<Transaction> transactions;

        public String getHeader() { return header; }
        public List<Transaction> getTransactions() {
            return transactions;
        }
    }

  /**
   * @return true if it is eBill enrolled
   */
    public boolean isEBillEnrolled() {
        return ebill_enrollment;
    }

  /**
   * @return true if it is eligible for credit line increase
   */
    public boolean isCliEligible() {
        return cli_eligible;
    }

    public boolean isMultiPresentationInstruments() {
        return multiple_presentation_instruments;
    }

    public boolean isAutoPayEnrolled() {
        return autopay_enrollment;
    }

    /**
     * @return true if card activation is required
     */
    public boolean isCardActivationRequired() {
        return card_activation_required;
    }

    /**
     * @return true if card activation is allowed
     */
    public boolean isCardActivationAllowed() {
        return card_activation_allowed;
    }

    /**
     * Falls back to card_thumbnail when the older card art label is null or empty.
     */
    public String getCardArtLabel() {
        if (TextUtils.isEmpty(card_art_label)) {
            return card_thumbnail;
        }
        return card_art_label;
    }

    public void setImageUrl(String imageUrl) {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<Transaction> getTransactions() {
        // Returns an empty list when there is no history object. When a history object exists
        // without transactions, the value returned is null.
        return transaction_history == null ? new ArrayList<Transaction>() : transaction_history.getTransactions();
    }

    public synchronized Amounts getAccountAmounts() {
        return account_amounts;
    }

    /**
     * @return last 4 digits of the card
     */
    public String getAccountID() {
        return last4;
    }

    public synchronized void setAccountEnding(String _ending) {
        account_ending = _ending;
    }

    public String getAccountEnding() {
        // Turns a missing ending into "", so callers can concatenate it without a null check.
        return TextUtils.isEmpty(account_ending) ? "" : account_ending;
    }

    public String getSnapshotToken() {
        return snapshot_token;
    }

    public void setAccountID( String _last4 ) {
        last4 = _last4;
    }


    public synchronized void setAccountAmounts( Amounts _accountAmounts ) {
        account_amounts = _accountAmounts;
    }

    public TransactionHistory getTransactionHist() {
        return transaction_history;
    }

    public Gen5Account() {
    }

    /**
     * Returns null when the JSON is null, when it has no account_amounts, or when available_credit
     * is empty. When Gson throws, the error is logged and null is returned. imageUrl is not filled
     * here.
     */
    public static Gen5Account parseAccount(JsonObject obj) {
        if ( obj == null ) return null;
        Gen5Account newAccount = null;
        try {
            Gson gson = new Gson();
            newAccount = gson.fromJson(obj, Gen5Account.class);
            if ( newAccount.getAccountAmounts() == null )       return null;
            if ( TextUtils.isEmpty( newAccount.getAccountAmounts().getAvailableCredit() ) ) return null;
        } catch (Throwable ex) {
            SypiLog.logStackTrace(ex);
        }
        return newAccount;
    }

    /**
     * A null object or a missing "accounts" array gives an empty, new list. Otherwise the result
     * is a fixed-size list backed by the parsed array.
     */
    public static List<Gen5Account> parseMultiAccounts( JsonObject accountJson ) {
        if ( accountJson == null ) return new ArrayList<>();
        JsonArray accountDetails = JsonTool.getJsonArray(accountJson, "accounts");
        if (accountDetails == null) return new ArrayList<>();
        Gson gson = new Gson();
        Gen5Account[] accounts = gson.fromJson(accountDetails, Gen5Account[].class);
        if ( accounts != null && accounts.length > 0 ) {
            for (Gen5Account account : accounts) {
                // The image URL comes from the shared plug-in manager's message lookup, keyed by
                // the card art label, and replaces anything Gson may have set.
                account.imageUrl = PlugInManager.getSharedInstance().lookupMessage( account.getCardArtLabel() );
            }
        }
        return Arrays.asList(accounts);
    }
}
