/*
 * Reads a credit limit response's raw JSON into a status, an approved limit and available credit,
 * with whole-dollar and formatted views of the cents amounts.
 */
package com.obrito.plugin

import com.dratara.sdk.utility.JsonTool

class CreditLimitModel(private val syfResponse: ApiResponse) {
    val result: ApplicationStatus = parseResult()
    /**
     * A missing amount reads as zero.
     */
    val approvedLimitInCents: Int = JsonTool.getIntOrZero(syfResponse.rawJson, "amount").toInt()
    var previousLimit: Int = 0
    val approvedLimitFormatted: String get() = AppUtils.formatCentsAsCurrency(approvedLimitInCents)
    val previousLimitFormatted: String get() = AppUtils.formatCentsAsCurrency(previousLimit)
    val availableCredit: Int = JsonTool.getIntOrZero(syfResponse.rawJson, "available_credit").toInt()
    var lastMessage: String = ""
    val message: String = syfResponse.displayedMessage
    /**
     * Integer division truncates, so 150099 cents gives 1500 dollars.
     */
    val previousLimitDollars get() = previousLimit / 100
    val approvedLimitDollars get() = approvedLimitInCents / 100

    private fun parseResult(): ApplicationStatus {
        // Any other or missing result string falls through to NO_SERVICE.
        when (JsonTool.getStringOrEmpty(syfResponse.rawJson, "result")) {
            "approved" -> return ApplicationStatus.APPROVED
            "pending" -> return ApplicationStatus.PENDING
            "ineligible" -> return ApplicationStatus.INELIGIBLE
            "partial" -> return ApplicationStatus.PARTIALLY_APPROVED
            "decline" -> return ApplicationStatus.DECLINED
        }
        return ApplicationStatus.NO_SERVICE
    }
}
