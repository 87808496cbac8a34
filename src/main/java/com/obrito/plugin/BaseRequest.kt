package com.obrito.plugin

import com.google.gson.JsonObject
import java.math.BigInteger

/**
 * Base of the request builders of the apply flows. It holds the plug-in context and builds the
 * applicant's "user_data" and "sdp" objects the apply requests nest their fields in, the same way
 * the credit-card apply request does: empty texts are left out, the income goes in cents.
 */
abstract class BaseRequest(protected val sypi: SypiContext) {

    /** HTTP methods a request can be sent with. */
    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    fun buildUserData(data: FormData): JsonObject {
        val userData = JsonObject()
        userData.addText("address1", data.address1)
        userData.addText("address2", data.address2)
        // Whole dollars become cents; an income that is not a whole number is left out.
        runCatching { BigInteger(data.annualNetIncome + "00") }.getOrNull()?.takeUnless { data.annualNetIncome.isNullOrEmpty() }?.let {
            userData.addProperty("annual_net_income", it)
        }
        userData.addText("city", data.city)
        userData.addText("dob", data.dob)
        userData.addProperty("e_bill_enrollment", data.eBillEnrollment)
        userData.addText("email", data.emailAddress)
        userData.addText("first_name", data.firstName)
        userData.addText("last_name", data.lastName)
        userData.addText("state", data.state)
        userData.addText("zip", data.zipCode)
        userData.addText(if (data.isMobilePhone) "mobile_phone" else "phone", data.primaryPhone)
        return userData
    }

    fun buildSdpData(data: FormData): JsonObject {
        val sdp = JsonObject()
        sdp.addText("customer_id", data.customerId)
        sdp.addText("member_type", data.memberType)
        sdp.addText("rewards_number", data.rewardsNumber)
        sdp.addText("associate_id", data.associateId)
        sdp.addText("member_number", data.memberNumber)
        sdp.addText("member_since", data.memberSince)
        sdp.addText("member_expiry_date", data.memberExpiryDate)
        sdp.addText("site_code", data.siteCode)
        sdp.addText("cart_amount", data.cartAmount)
        sdp.addText("test_cohort", data.testCohort)
        sdp.addText("session_id", data.sessionId)
        data.sdpData?.forEach { (key, value) -> sdp.addProperty(key, value) }
        return sdp
    }

    fun buildSdp(data: FormData): JsonObject = buildSdpData(data)

    private fun JsonObject.addText(key: String, value: String?) {
        if (!value.isNullOrEmpty()) addProperty(key, value)
    }
}
