package com.obrito.plugin;

/**
 * The account's wallet data, read from the `wallet_account_info` reply: what Google Pay needs
 * (pan, secret, push type) and what Samsung Pay needs (card id, token, display name). Built by
 * WalletRequests.buildAccountInfoRequest, or empty with {@link #create()} when only the wallets'
 * availability is being asked.
 */
public class WalletInfoRequest extends JsonValueReader {
    public final ApiResponse response;
    public final String pan;
    public final String secret;
    public final String pushType;
    public final String cardId;
    public final String token;
    public final String displayName;

    public WalletInfoRequest(ApiResponse response) {
        this.response = response;
        pan = readString(response, "pan");
        secret = readString(response, "secret");
        pushType = readString(response, "push_type");
        cardId = readString(response, "card_id");
        token = readString(response, "token");
        displayName = readString(response, "display_name");
    }

    /**
     * No account data: only asks whether a wallet is there.
     */
    public static WalletInfoRequest create() {
        return new WalletInfoRequest(null);
    }

    public ApiResponse getResponse() {
        return response;
    }

    /**
     * Only an exact "200", as for IdiPassResult.
     */
    public boolean isSuccessful() {
        return response != null && "200".equals(response.getStatusCode());
    }

    public String getPan() {
        return pan;
    }

    public String getSecret() {
        return secret;
    }

    public String getPushType() {
        return pushType;
    }

    public String getCardId() {
        return cardId;
    }

    public String getToken() {
        return token;
    }

    public String getDisplayName() {
        return displayName;
    }
}
