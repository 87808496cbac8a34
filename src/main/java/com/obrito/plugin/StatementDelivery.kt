/*
 * Links each statement delivery option to its server code and radio button, and looks options up
 * by either one.
 */
package com.obrito.plugin

enum class StatementDelivery(val code: String, val radioButtonId: Int) {
    PAPER("PAPER", R.id.rbPaperStatements),
    ELECTRONIC_AND_PAPER("ELECTRONIC_AND_PAPER", R.id.rbPaperAndElectronicStatements),
    ELECTRONIC("ELECTRONIC", R.id.rbElectronicStatements);

    companion object {

        val byName = HashMap<String, StatementDelivery>()

        init {
            // Builds the code-to-value map once, keyed by each constant's code.
            for (value in StatementDelivery.values()) byName[value.code] = value
        }

        /**
         * A null or unknown code gives null.
         */
        fun fromCode(code: String?) = byName[code]

        @JvmStatic
        fun fromRadioButtonId(id: Int): StatementDelivery? {
            // Scans every entry and returns null when no option uses that radio button id.
            return byName.filter { it.value.radioButtonId == id }.values.firstOrNull()
        }
    }
}
