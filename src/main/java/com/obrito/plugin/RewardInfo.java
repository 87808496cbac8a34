package com.obrito.plugin;

import android.text.TextUtils;

import com.dratara.sdk.utility.JsonTool;
import com.google.gson.JsonObject;

/**
 * A first purchase discount given with an approval: its code, number (shown as a barcode), serial
 * number and expiry.
 */
public class RewardInfo {
    public final String rewardCode;
    public final String rewardNumber;
    public final String serialNumber;
    public final String expirationDate;

    public RewardInfo(JsonObject json) {
        rewardCode = JsonTool.getStringOrEmpty(json, "reward_code");
        rewardNumber = JsonTool.getStringOrEmpty(json, "reward_number");
        serialNumber = JsonTool.getStringOrEmpty(json, "serial_number");
        expirationDate = JsonTool.getStringOrEmpty(json, "expiration_date");
    }

    /**
     * True when the reply gave none of the discount's fields.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(rewardCode) && TextUtils.isEmpty(rewardNumber)
                && TextUtils.isEmpty(serialNumber) && TextUtils.isEmpty(expirationDate);
    }
}
