package com.obrito.plugin;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * The temporary card ("temp pass") an approval may give: the account number, security code and
 * the pass's expiry, usable until the plastic card arrives.
 */
public class CardDetails {
    public final String accountNumber;
    public final String securityCode;
    public final String passExpiryDate;

    public CardDetails(JsonObject json) {
        accountNumber = JsonTool.getStringOrEmpty(json, "account_number");
        securityCode = JsonTool.getStringOrEmpty(json, "security_code");
        passExpiryDate = JsonTool.getStringOrEmpty(json, "pass_expiry_date");
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public String getPassExpiryDate() {
        return passExpiryDate;
    }
}
