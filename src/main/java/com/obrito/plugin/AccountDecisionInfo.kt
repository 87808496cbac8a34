/*
 * Copies an account decision's fields from a JSON object into the SypiResponse properties once, at
 * construction. Strings are read through JsonTool's empty-default getter, and the two arrays fall
 * back to fresh empty JsonArray instances when absent.
 */
package com.obrito.plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

abstract class AccountDecisionInfo(src: JsonObject) : SypiResponse {

    override val date: String = JsonTool.getStringOrEmpty(src, "date")
    override val decisionCode: String = JsonTool.getStringOrEmpty(src, "decisionCode")
    override val modelIndicator: String = JsonTool.getStringOrEmpty(src, "model_indicator")
    override val rbpCodes: JsonArray = JsonTool.getJsonArray(src, "rbp_codes", JsonArray())
    override val creditBureaus: JsonArray = JsonTool.getJsonArray(src, "credit_bureaus", JsonArray())
    override val reissueDate: String = JsonTool.getStringOrEmpty(src, "reissue_date")
    override val spCode: String = JsonTool.getStringOrEmpty(src, "sp_code")
}
