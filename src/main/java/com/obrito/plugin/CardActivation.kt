/*
 * Holds card-activation settings read from a JSON object: whether activation is allowed, which
 * cards qualify and whether income is required. The secondary constructor reads each field with
 * JsonTool, both booleans defaulting to false, and hands the cards array to parseCards.
 */
package com.obrito.plugin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

internal data class CardActivation(
    val allowed: Boolean,
    val activationCards: List<ActivationCard>,
    val incomeRequired: Boolean
) {
    constructor(src: JsonObject) : this(
        JsonTool.getBoolean(src, "allowed", false),
        Parser.parseCards(JsonTool.getJsonArray(src, "cards")),
        JsonTool.getBoolean(src, "income_required", false)
    )

    companion object Parser {

        fun parseCards(jsonArray: JsonArray): List<ActivationCard> {
            val cards = ArrayList<ActivationCard>()
            for (element in jsonArray) {
                // Gson's asJsonObject throws if an element is not a JSON object. Cards keep the
                // array's order.
                val currentJsonObject = element.asJsonObject
                val card = ActivationCard(currentJsonObject)
                cards.add(card)
            }
            return cards
        }
    }

    /**
     * Replaces the data class's generated toString with this label and field names.
     */
    override fun toString(): String = "CardActivationAllowed(" +
            "allowed=$allowed, activationCard=$activationCards, incomeRequired=$incomeRequired)"
}
