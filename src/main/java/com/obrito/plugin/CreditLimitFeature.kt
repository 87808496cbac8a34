/*
 * Reads the creditLimitIncrease profile config flag, passing false as the default.
 */
package com.obrito.plugin

object CreditLimitFeature {
    fun isCreditLimitIncreaseEnabled(sypi: SypiContext): Boolean {
        return sypi.profileFlow.configReader.getBoolean("creditLimitIncrease", false)
    }
}
