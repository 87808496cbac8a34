/*
 * Holds an alert's id, enrollment, changeability and optional named attribute.
 */
package com.welronor.onering.core.domain

data class Alert(
    val attribute: Attribute? = null,
    val changeable: Boolean,
    val enrolled: Boolean,
    val id: String,
) {

    data class Attribute(
        val changeable: Boolean,
        val name: String,
        val value: String?,
    ) {
        /**
         * The empty companion gives extensions a static-like receiver on Attribute.
         */
        companion object
    }

    companion object

}
