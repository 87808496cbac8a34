package com.obrito.plugin

/**
 * Bottom sheet offered by "Forgot?" on the login screen: look up the user ID or reset the
 * password. A choice is published as a [DeepLinkTextView.DeepLinkEvent] holding the option's
 * label, which the login screen matches against the same themed labels to start the flow.
 */
internal class ForgotLoginSheet : SypiBottomSheetFragment() {

    override val trackingName: String
        get() = "forgot user id or password"

    override val titleText: String
        get() = sypi.profileFlow.getRef("login", "forgotTitle").value

    override val items: List<BottomMenuView.Item>
        get() = listOf(
            DeepLinkTextView.DeepLinkEvent(sypi.profileFlow.getRef("login", "userIdLookupButton").value),
            DeepLinkTextView.DeepLinkEvent(sypi.profileFlow.getRef("login", "resetPasswordButton").value)
        )
}
