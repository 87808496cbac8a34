package com.obrito.plugin.otp

/**
 * The phones a one-time passcode can be sent to and the ways it can be delivered (text message,
 * voice call...), as the server lists them in a "delivery" step, plus the pair the user picked.
 */
class OtpPhoneAndDeliveryMethods @JvmOverloads constructor(
    val phones: List<Phone>,
    val deliveryMethods: List<DeliveryMethod>,
    val message: String = ""
) {

    /** A phone on file: the id the server knows it by and the (masked) number shown. */
    class Phone(val id: String, val number: String)

    /** A delivery method: the id sent back to the server and the label shown. */
    class DeliveryMethod(val id: String, val label: String)

    /** The first phone and the first method are chosen until the user picks others. */
    var selectedPhone: Phone? = phones.firstOrNull()
    var selectedMethod: DeliveryMethod? = deliveryMethods.firstOrNull()

    /** True when there is nothing to choose from, so no code can be sent. */
    fun isEmpty(): Boolean = phones.isEmpty() || deliveryMethods.isEmpty()

    /** True once both a phone and a delivery method are chosen. */
    fun hasSelection(): Boolean = selectedPhone != null && selectedMethod != null
}
