/*
 * Serializable model of a response body holding a list of business errors.
 */
package com.welronor.onering.payments

import kotlinx.serialization.Serializable

/**
 * The empty-list default lets a body without businessErrors still decode.
 */
@Serializable
internal data class AddPaymentUnprocessableResponseBody @JvmOverloads constructor(
    val businessErrors: List<BusinessError> = emptyList()
) {

    /**
     * The code field is nullable, so an error entry may carry no code.
     */
    @Serializable
    data class BusinessError(
        val code:String?
    )
}
