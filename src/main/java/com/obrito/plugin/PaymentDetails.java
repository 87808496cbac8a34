/*
 * Holds the state of one payment being set up: options and banks parsed from server JSON, the
 * selected bank id, the amount in cents, the server due date, and a separate PaymentDate for the
 * chosen pay date. isReadyToPay combines bank, pay date and amount. getSelectedBank and
 * selectDefaultBank find and reorder banks by selectedBankId. The lists are final and are refilled
 * in place by loaders and setters, so lists returned by getters see later changes.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obrito.plugin.utility.SypiLog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PaymentDetails {
    /**
     * Kept apart from paymentDueDate. setDueDateCalculatorValue and resetDueDateCalculator change
     * only this one, and isReadyToPay checks only this one.
     */
    public final PaymentDate dueDateCalculator;
    public String dueDateText;
    public final List<DropdownOption> paymentOptions = new ArrayList();
    public final List<BankAccount> bankAccounts = new ArrayList();
    public final List<PluginMarker> pendingItems = new ArrayList();
    public final List<Transaction> pendingPayments = new ArrayList();
    public Date paymentDueDate;
    public int paymentCount = 0;
    /**
     * Amount in cents; getAmount turns 1234 into 12.34.
     */
    public int amountCents = 0;
    /**
     * Stays 0 when no option has the minimum_payment_due id.
     */
    public int minimumPaymentAmount;
    public String selectedBankId;

    public PaymentDetails() {
        PaymentDate paymentDate = new PaymentDate();
        this.dueDateCalculator = paymentDate;
    }

    public PaymentDetails(JsonObject json) {
        PaymentDate paymentDate = new PaymentDate();
        this.dueDateCalculator = paymentDate;
        if (json.has("payment_options")) {
            JsonArray optionsArray = json.getAsJsonArray("payment_options");
            for (int i = 0; i < optionsArray.size(); i++) {
                DropdownOption option = new DropdownOption(optionsArray.get(i).getAsJsonObject());
                this.paymentOptions.add(option);
                // The id match ignores case; if several options match, the last one's value wins.
                if ("minimum_payment_due".equalsIgnoreCase(option.getId())) {
                    this.minimumPaymentAmount = option.getValue();
                }
            }
        }
        if (json.has("available_banks")) {
            JsonArray banks = json.getAsJsonArray("available_banks");
            for (int i = 0; i < banks.size(); i++) {
                this.bankAccounts.add(new BankAccount(banks.get(i).getAsJsonObject()));
            }
        }
        // A missing payment_due_date makes get return null and this line throw. An unparsable
        // value only logs, leaving paymentDueDate null.
        parseDueDate(json.get("payment_due_date").getAsString());
    }

    public List<DropdownOption> getPaymentOptions() {
        return this.paymentOptions;
    }

    public Date getCalculatedDate() {
        return this.dueDateCalculator.getDate();
    }

    public String getFormattedDueDate() {
        return formatDate(this.dueDateCalculator.getDate());
    }

    public List<BankAccount> getBankAccounts() {
        return this.bankAccounts;
    }

    public String getDueDateText() {
        return this.dueDateText;
    }

    public Date getPaymentDueDate() {
        return this.paymentDueDate;
    }

    public String getFormattedPaymentDueDate() {
        return formatDate(getPaymentDueDate());
    }

    public int getPaymentCount() {
        return this.paymentCount;
    }

    public String getPaymentCountText() {
        return Integer.toString(this.paymentCount);
    }

    public int getAmountCents() {
        return this.amountCents;
    }

    public BigDecimal getAmount() {
        // movePointLeft(2) divides by 100 exactly: 1234 becomes 12.34 and 5 becomes 0.05.
        return new BigDecimal(getAmountCents()).movePointLeft(2);
    }

    public String getSelectedBankId() {
        return this.selectedBankId;
    }

    public BankAccount getSelectedBank() {
        // Returns null when no id is set or there are no banks. Otherwise the first bank whose id
        // matches, ignoring case.
        if (!TextUtils.isEmpty(this.selectedBankId) && !this.bankAccounts.isEmpty()) {
            for (BankAccount a : this.bankAccounts) {
                if (a.getBankId().equalsIgnoreCase(this.selectedBankId)) {
                    return a;
                }
            }
        }
        return null;
    }

    public List<PluginMarker> getPendingItems() {
        return this.pendingItems;
    }

    public boolean isReadyToPay() {
        // The amount must be strictly positive; 0 cents is not ready.
        return !TextUtils.isEmpty(this.selectedBankId) && this.dueDateCalculator.isNotInPast() && this.amountCents > 0;
    }

    public int getMinimumPaymentAmount() {
        return this.minimumPaymentAmount;
    }

    public void selectDefaultBank() {
        BankAccount a = getSelectedBank();
        if (a != null) {
            // Moving the selected bank to index 0 keeps the other banks in their relative order.
            this.bankAccounts.remove(a);
            this.bankAccounts.add(0, a);
        }
    }

    public void setDueDateCalculatorValue(Date value) {
        this.dueDateCalculator.setDate(value);
    }

    public void resetDueDateCalculator() {
        this.dueDateCalculator.updateToToday();
    }

    public CharSequence getDisplayText() {
        return this.dueDateCalculator.getDisplayText();
    }

    public void setPaymentDueDate(Date value) {
        this.paymentDueDate = value;
    }

    public List<Transaction> getPendingPayments() {
        return this.pendingPayments;
    }

    public void setSelectedBankId(String id) {
        this.selectedBankId = id;
    }

    public void loadBankAccounts(JsonObject payload) {
        if (payload != null) {
            // A null payload leaves the list untouched; a payload without current_bank_accounts
            // empties it.
            this.bankAccounts.clear();
            if (payload.has("current_bank_accounts")) {
                JsonArray banks = payload.getAsJsonArray("current_bank_accounts");
                for (int i = 0; i < banks.size(); i++) {
                    // Inserting each bank at index 0 reverses the server order: [A, B, C] ends up
                    // as [C, B, A].
                    this.bankAccounts.add(0, new BankAccount(banks.get(i).getAsJsonObject()));
                }
            }
        }
    }

    public void setAmountCents(int amountCents) {
        this.amountCents = amountCents;
    }

    public void parseDueDate(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Locale.US keeps parsing independent of the device locale; a ParseException keeps the
            // previous paymentDueDate.
            SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.shortDateFormat, Locale.US);
            try {
                this.paymentDueDate = sdf.parse(value);
            } catch (ParseException e) {
                SypiLog.logStackTrace(e);
            }
        }
    }

    public void setDueDateText(String dueDateText) {
        this.dueDateText = dueDateText;
    }

    public void setPaymentCount(int paymentCount) {
        this.paymentCount = paymentCount;
    }

    public void setPendingItems(List<PluginMarker> items) {
        this.pendingItems.clear();
        // Copies the items, so later changes to the caller's list do not reach pendingItems.
        this.pendingItems.addAll(items);
    }

    public static String formatDate(Date date) {
        // format throws on null, so getFormattedPaymentDueDate needs a due date to have been
        // parsed or set first.
        return new SimpleDateFormat(AppUtils.longDateFormat, Locale.US).format(date);
    }

    public void filterPendingPayments(List<PluginMarker> transactions) {
        // Keeps only Transaction instances in input order; other PluginMarker types are dropped.
        List<Transaction> payments = (List) transactions.stream().filter(t -> {
            return t instanceof Transaction;
        }).map(t -> {
            return (Transaction) t;
        }).collect(Collectors.toList());
        this.pendingPayments.clear();
        this.pendingPayments.addAll(payments);
    }
}
