/*
 * Holds a customer's autopay settings: whether they are enrolled, the next due date, the funding
 * bank account, the payment amount and the chosen payment option. An object comes from one of
 * three places: JSON (details are filled only when the "enrollment" flag is true), a copy of
 * another instance, or the setters. Option turns free-text option strings from the server into
 * enum values, and the bank account is held as AutoPayBankAccount, which compares by account
 * details.
 */
package com.obrito.plugin.model;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;
import com.obrito.plugin.AppUtils;
import com.obrito.plugin.BankAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AutoPay {
    /**
     * Uses the shared short date pattern in the device's default locale, for both parsing and
     * formatting. SimpleDateFormat keeps internal state, so one instance should not be used from
     * several threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.getDefault());
    private boolean isEnrolled;
    private Date nextDueDate;
    private BankAccount bankAccount;
    private int paymentAmount;
    private Option paymentOption;
    private String paymentOptionDesc;

    public AutoPay() {}

    /**
     * A due date that does not match the pattern falls back to the current time rather than
     * failing the whole parse.
     */
    private Date parseDuetDate(String next_due_date) {
        try {
            return dateFormat.parse(next_due_date);
        } catch(ParseException ex) {
            return new Date();
        }
    }

    public Date getNextDueDate() {
        return nextDueDate;
    }

    /**
     * Needs nextDueDate to be set. An object built from JSON with enrollment false leaves it null,
     * and formatting null throws.
     */
    public String getNextDueDateText() {
        return dateFormat.format(nextDueDate);
    }

    public int getPaymentAmount() {
        return paymentAmount;
    }

    public Option getPaymentOption() {
        return paymentOption;
    }

    public String getPaymentOptionDesc() {
        return paymentOptionDesc;
    }

    public boolean isEnrolled() {
        return isEnrolled;
    }

    public void setBankAccount(BankAccount account) {
        bankAccount = account;
    }

    public BankAccount getBankAccount() {
        return bankAccount;
    }

    public void setEnrolled(boolean enrolled) {
        this.isEnrolled = enrolled;
    }

    public void setNextDueDate(Date nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    /**
     * Takes raw text and maps it through Option.from, so unknown text becomes NONE; the overload
     * below stores an Option directly.
     */
    public void setPaymentOption(String paymentOptionString) {
        this.paymentOption = Option.from(paymentOptionString);
    }

    public void setPaymentOptionDesc(String paymentOptionDesc) {
        this.paymentOptionDesc = paymentOptionDesc;
    }

    public void setPaymentOption(Option paymentOption) {
        this.paymentOption = paymentOption;
    }

    /**
     * A null source leaves every field at its default. The due date is copied into a new Date so
     * the two objects don't share a mutable value, and a missing date becomes the current time.
     * The bank account is re-wrapped through BankAccount's copy constructor.
     */
    public AutoPay(AutoPay clone) {
        if ( clone != null ) {
            this.isEnrolled = clone.isEnrolled;
            this.paymentAmount = clone.paymentAmount;
            this.paymentOption = clone.paymentOption;
            this.paymentOptionDesc = clone.paymentOptionDesc;
            if ( clone.nextDueDate != null ) {
                this.nextDueDate = new Date(clone.nextDueDate.getTime());
            } else {
                this.nextDueDate = new Date();
            }
            this.bankAccount = new AutoPayBankAccount(clone.bankAccount);
        }
    }

    /**
     * When "enrollment" is false or absent, only isEnrolled is set; date, amount, option and bank
     * account stay null or zero.
     */
    public AutoPay(JsonObject gen5AccountJson) {
        this.isEnrolled = JsonTool.getBoolean(gen5AccountJson, "enrollment", Boolean.FALSE );
        if (this.isEnrolled) {
            this.nextDueDate = parseDuetDate(JsonTool.getStringOrEmpty(gen5AccountJson, "next_due_date"));
            this.paymentAmount = JsonTool.getIntOrZero(gen5AccountJson, "payment_amount");
            // The option and its description come from the same "payment_option" field. For
            // example, "Statement Balance" becomes STATEMENT_BALANCE, while the description keeps
            // the server's exact wording.
            this.paymentOption = Option.from(JsonTool.getStringOrEmpty(gen5AccountJson, "payment_option"));
            this.paymentOptionDesc = JsonTool.getStringOrEmpty(gen5AccountJson, "payment_option");
            this.bankAccount = new AutoPayBankAccount(gen5AccountJson);
        }
    }

    /**
     * Gives bank accounts value equality: two accounts are equal when type, routing number, bank
     * and the nickname with last four digits all match, whatever object holds them.
     */
    public static class AutoPayBankAccount extends BankAccount {

        @Override
        public boolean equals(Object obj) {
            if ( obj == this ) return true;
            if (obj instanceof BankAccount) {
                BankAccount acc = (BankAccount) obj;
                return getAccountType().equals(acc.getAccountType()) &&
                       getRoutingNumber().equals(acc.getRoutingNumber()) &&
                       getBank().equals(acc.getBank()) &&
                       getNickNameWithLast4AccountNumbers().equals(acc.getNickNameWithLast4AccountNumbers());
            } else {
                return false;
            }
        }

        public AutoPayBankAccount(BankAccount clone) {
            super(clone);
        }

        /**
         * Builds the account from the flat bank_* keys of the same account JSON. The order of
         * these values must follow the BankAccount constructor's parameter order.
         */
        public AutoPayBankAccount(JsonObject gen5AccountJson) {
            super(
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_name"),
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_id"),
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_account_type"),
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_account_number"),
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_routing_number"),
                    JsonTool.getStringOrEmpty(gen5AccountJson, "bank_nickname")
            );
        }
    }

    public enum Option {
        NONE(""),
        OTHER_AMOUNT("other amount"),
        STATEMENT_BALANCE("statement balance"),
        MINIMUM_PAYMENT_DUE("minimum payment due");

        private final String description;

        Option(String description) {
            this.description = description;
        }

        /**
         * Matches either the constant name or its description, ignoring case.
         * "MINIMUM_PAYMENT_DUE" and "minimum payment due" both give MINIMUM_PAYMENT_DUE. Any other
         * text, including null, gives NONE.
         */
        public static Option from(String optionString) {
            if (OTHER_AMOUNT.name().equalsIgnoreCase(optionString) || OTHER_AMOUNT.description.equalsIgnoreCase(optionString)) {
                return OTHER_AMOUNT;
            } else if (STATEMENT_BALANCE.name().equalsIgnoreCase(optionString) || STATEMENT_BALANCE.description.equalsIgnoreCase(optionString)) {
                return STATEMENT_BALANCE;
            } else if (MINIMUM_PAYMENT_DUE.name().equalsIgnoreCase(optionString) || MINIMUM_PAYMENT_DUE.description.equalsIgnoreCase(optionString)) {
                return MINIMUM_PAYMENT_DUE;
            } else {
                return NONE;
            }
        }

        public String description() {
            return description;
        }
    }

}
