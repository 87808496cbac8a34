/*
 * Writes a MetaData list as a JSON array, but on reading also accepts a single object and wraps it
 * in a one-element list. Each element is handled by the generated MetaData serializer.
 */
package com.welronor.onering.transactiondisputes

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject

internal object MetaDataListSerializer : KSerializer<List<MetaData>> {

    /**
     * The descriptor describes a plain list, so the declared shape is an array even though a lone
     * object is accepted.
     */
    override val descriptor: SerialDescriptor = ListSerializer(MetaData.serializer()).descriptor

    override fun serialize(encoder: Encoder, value: List<MetaData>) {
        // Output is always an array: a list decoded from a single object comes back out as a
        // one-element array.
        encoder.encodeSerializableValue(ListSerializer(MetaData.serializer()), value)
    }

    override fun deserialize(decoder: Decoder): List<MetaData> {
        // Accepts either an array of objects or a single object
        val json = (decoder as? JsonDecoder)
            ?: throw SerializationException("This Serializer can only be used with Json")
        // For example, an object yields a one-item list and [] yields an empty list. A string,
        // number or null throws.
        return when (val element = json.decodeJsonElement()) {
            is JsonArray -> json.json.decodeFromJsonElement(ListSerializer(MetaData.serializer()), element)
            is JsonObject -> listOf(json.json.decodeFromJsonElement(MetaData.serializer(), element))
            else -> throw SerializationException("Unexpected Json type for MetaData - should either be an array of objects or a single object")
        }
    }
}
