/*
 * Builds a banner model from a banner JSON object and a separate image-record array joined on
 * banner id, then derives an environment-specific image URL and an optional tap handler from it.
 */
package com.obrito.plugin.model

import android.text.TextUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.PlugInManager
import com.obrito.plugin.SynchronyPlugIn

data class SypiBanner(
    val bannerId: Int,
    val label: String,
    val scriptType: String,
    val scriptValue: String,
    val accessibilityLabel: String,
    val positionName: String,
    val imageRecord: String,
    val sypi: PlugInManager? = null) {

    /**
     * Missing strings become empty and banner_id falls back to 0; the accessibility label is read
     * from the nested supplemental_data object. A banner with id 7 takes the image of the record
     * whose object_id is 7, or an empty string when no record matches.
     */
    constructor(sypi: PlugInManager, jsonObject: JsonObject, imageRecs: JsonArray):
            this(JsonTool.getInt(jsonObject, "banner_id", 0).toInt(),
                JsonTool.getStringOrEmpty(jsonObject,"label"),
                JsonTool.getStringOrEmpty(jsonObject,"script_type"),
                JsonTool.getStringOrEmpty(jsonObject,"script_value"),
                JsonTool.getStringOrEmpty(JsonTool.getJsonObject(jsonObject, "supplemental_data"),"accessibility_label"),
                JsonTool.getStringOrEmpty( jsonObject, "position_name"),
                getImageRecord(imageRecs, JsonTool.getInt(jsonObject, "banner_id", 0).toInt()) ?: "",
                sypi)


    val imageUrl: String
        get() {
            return when (TextUtils.isEmpty(imageRecord)) {
                true -> ""
                else -> buildImageUrl(sypi, imageRecord)
            }
        }

    private fun buildImageUrl(sypi: PlugInManager?, imageRecord: String): String {
        if (imageRecord.isNotEmpty()) {
            val siteId = sypi?.sessionManager?.siteId
            // Dev site ids pick a different image host; the image record is appended as the last
            // path segment.
            val img_url = if (SynchronyPlugIn.Environment.isDev(siteId)) {
                "https://mobile-dev.imagehost.example/img/md5/$imageRecord"
            } else {
                "https://static.imagehost.example/img/md5/$imageRecord"
            }
            return img_url

        }

        return ""
    }

    internal fun getScriptActionListener(): BannerOnClick? {
        // A script type that is empty or NA in any letter case means the banner has no tap action.
        return if (TextUtils.isEmpty(scriptType) || "NA".equals(scriptType, ignoreCase = true)) {
            null
        } else BannerOnClick(sypi!!, this)
    }


    companion object {
        private fun getImageRecord(imageRecs: JsonArray, objectId: Int): String? {
            // The first match wins, so later records with the same object_id are ignored.
            for (imageRecElem in imageRecs) {
                val imageRec = imageRecElem.asJsonObject
                if (objectId == imageRec["object_id"].asInt) {
                    return imageRec["image"].asString
                }
            }
            return null
        }
    }

}
