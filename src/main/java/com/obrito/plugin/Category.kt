package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool
import com.google.gson.JsonObject

/**
 * One cash back earning category of the balance reply; [value] is the cash back earned in it,
 * in cents.
 */
class Category(json: JsonObject) {
    val title: String = JsonTool.getString(json, "title", "")
    val description: String = JsonTool.getString(json, "description", "")
    val value: Int = JsonTool.getInt(json, "value", 0)
}
