/*
 * Builds an account-scoped credit limit increase request from balance, requested limit and income,
 * builds the response from it and returns that response wrapped in a model.
 */
package com.obrito.plugin

object CreditLimitRequests {

    fun buildCreditLimitRequest(
        currentBalance: Int?,
        requestedLimit: Int,
        currentIncome: Int
    ): CreditLimitModel {
        val request = SypiRequest("request_credit_limit_increase")
        request.setAccountScope()
        // currentBalance may be null and is passed to addParam as it is.
        request.addParam("current_balance", currentBalance)
        request.addParam("requested_limit", requestedLimit)
        request.addParam("current_income", currentIncome)
        val response = ApiResponse.buildResponse(request)
        return CreditLimitModel(response)
    }
}
