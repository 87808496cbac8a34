package com.obrito.plugin.digitalcard.models;

import com.google.gson.annotations.SerializedName;

/**
 * The digital (virtual) card the card hub shows: its number, expiry and CVV. Read by Gson from the
 * body of a `card_hub_home` / `virtual_token_*` / `digital_card_*` reply.
 */
public class DigitalCard {

    @SerializedName("account_number")
    private String accountNumber;

    @SerializedName("expiration_date")
    private String expirationDate;

    @SerializedName("cvv")
    private String cvv;

    public DigitalCard() {
    }

    public DigitalCard(String accountNumber, String expirationDate, String cvv) {
        this.accountNumber = accountNumber;
        this.expirationDate = expirationDate;
        this.cvv = cvv;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * A reply without a card number holds no card.
     */
    public boolean hasNumber() {
        return accountNumber != null && !accountNumber.trim().isEmpty();
    }
}
