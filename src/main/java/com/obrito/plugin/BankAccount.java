/*
 * Serializable holder for a bank account, built from a JSON object, from six strings, or copied
 * from another instance. The six-string constructor falls back to the bank name for a blank
 * nickname and precomputes a label of nickname plus the last four account digits. The setters
 * change single fields without recomputing that label. Equality and hashing both use the toString
 * text of bank, nickname, type, number and routing, so bankId and the label have no effect on
 * them.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.dratara.sdk.utility.JsonTool;

import java.io.Serializable;

public class BankAccount implements Serializable {
    private String bank;
    private String bankId;
    private String accountType;
    private String accountNumber;
    private String routingNumber;
    private String accountNickname;
    private String nickWithLast4;

    /**
     * Missing JSON keys become empty strings, so a missing nickname falls back to the bank name in
     * the six-string constructor.
     */
    public BankAccount(JsonObject jo) {
        this(
                JsonTool.getStringOrEmpty(jo, "bank"),
                JsonTool.getStringOrEmpty(jo, "bank_id"),
                JsonTool.getStringOrEmpty(jo, "bank_account_type"),
                JsonTool.getStringOrEmpty(jo, "account_number"),
                JsonTool.getStringOrEmpty(jo, "routing_number"),
                JsonTool.getStringOrEmpty(jo, "account_nickname")
                );
    }

    /**
     * A null source leaves every field null.
     */
    public BankAccount(BankAccount other) {
        if (other != null) {
            bank = other.bank;
            bankId = other.bankId;
            accountType = other.accountType;
            accountNumber = other.accountNumber;
            routingNumber = other.routingNumber;
            accountNickname = other.accountNickname;
            nickWithLast4 = other.nickWithLast4;
        }
    }

    public String getAccountNickname() {
        return accountNickname;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBank() {
        return bank;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * Returns the label computed in the six-string constructor or later set through
     * setNickWithLast4.
     */
    public String getNickNameWithLast4AccountNumbers()
    {
        return nickWithLast4;
    }

    public void setNickWithLast4(String s)
    {
        nickWithLast4 = s;
    }

    public void setAccountNickname(String value) {
        accountNickname = value;
    }

    public void setAccountNumber(String value) {
        accountNumber = value;
    }

    public void setBank(String value) {
        bank = value;
    }

    public void setBankId(String value) {
        bankId = value;
    }

    /**
     * Example: "Checking" and "123456789" give "Checking 6789"; a number of four or fewer digits
     * is used whole, an empty nickname leaves a leading space, and an empty number adds nothing.
     */
    public static String makeNickNameWithLast4AcctNumbers(String nickName, String acctNbr)
    {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(nickName))
        {
            sb.append(nickName);
        }
        int len = acctNbr.length();
        if (len > 0)
        {
            sb.append(" ").append((len > 4 ? acctNbr.substring(len-4) : acctNbr));  // last 4 #s
        }
        return sb.toString();

    }

    public void setAccountType(String value) {
        accountType = value;
    }

    public String getAccountType() {
        return accountType;
    }

    public BankAccount(String bankName, String bankId, String accountType, String accountNumber, String routingNumber, String accountNickname) {
        this.bank = bankName;
        this.bankId = bankId;
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.routingNumber = routingNumber;
        // fall back to the bank name as the friendly name if the
        // account nick name is blank.
        this.accountNickname = (TextUtils.isEmpty(accountNickname)) ? bankName : accountNickname;
        // Built from the resolved nickname, so the label also falls back to the bank name.
        nickWithLast4 = makeNickNameWithLast4AcctNumbers(this.accountNickname, accountNumber);
    }

    public void setRoutingNumber(String value) {
        routingNumber = value;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    @Override
    public String toString() {
        return String.format("%s, %s, %s, %s, %s", bank, accountNickname, accountType, accountNumber, routingNumber);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
        {
            return true;
        }
        if (obj instanceof BankAccount)
        {
            // Two accounts differing only in bankId or label compare equal.
            return toString().equals(obj.toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, keeping the two consistent.
        return toString().hashCode();
    }
}
