package com.obrito.plugin

import com.google.gson.JsonObject

/**
 * Base of an application decision reply (approval, decline, pending) built from the reply's JSON.
 * [prefillData] is the applicant pre-fill the decision was made with, kept for the next apply.
 */
abstract class ApplyResponse(src: JsonObject) : AccountDecisionInfo(src) {
    var prefillData: ApplyPreFillData? = null
}
