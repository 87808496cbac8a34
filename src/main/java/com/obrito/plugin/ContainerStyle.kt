package com.obrito.plugin

/**
 * Texts of the fraud alert card (WarningHeaderView) shown after a lost/stolen report: its header,
 * the message, and the call and log-out buttons, all under `lostStolen` / `fraudAlert`.
 */
class ContainerStyle(val paymentState: StyleService) {
    val formRef: FormRef = ref("header")
    val textStyle: FormRef = ref("message")
    val primaryButtonStyle: FormRef = ref("callButton")
    val secondaryButtonStyle: FormRef = ref("logoutButton")

    private fun ref(key: String): FormRef = paymentState.getRef("lostStolen", "fraudAlert", key)
}
