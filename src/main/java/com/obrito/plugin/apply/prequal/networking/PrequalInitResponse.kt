package com.obrito.plugin.apply.prequal.networking

import com.obrito.plugin.ApiResponse
import com.obrito.plugin.AppUtils

/**
 * The "prequal_init" reply, read by Gson: the prequalification offer (credit line in cents, APR,
 * product type) and the application's key code. An answered request with no credit line is the
 * no-offer case.
 */
class PrequalInitResponse {
    var key_code: String? = null
    var product_type: String? = null
    var dc_mmc_code: String? = null
    var apr: String? = null
    var credit_line: Long = 0

    /** The whole reply; set by PrequalInitService when the reply parsed. */
    @Transient
    var syfResponse: ApiResponse? = null

    /** Why the reply could not be read; null when it was. */
    @Transient
    var parsingError: String? = null

    /** The credit line as currency text, e.g. "$2,500.00". */
    val creditLineCents: String
        get() = AppUtils.formatCentsAsCurrency(credit_line.toInt())

    /** True for a store card (PLCC) offer. */
    val isPlcc: Boolean
        get() = product_type.equals("plcc", ignoreCase = true)

    private fun isAnswered(): Boolean =
        parsingError == null && "200" == syfResponse?.statusCode

    /** An offer was made. */
    fun isApiCallSuccessful(): Boolean = isAnswered() && credit_line > 0

    /** The request was answered, but the applicant does not prequalify. */
    fun isNoPreQualOfferCase(): Boolean = isAnswered() && credit_line <= 0
}
