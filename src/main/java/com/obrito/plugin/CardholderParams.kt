package com.obrito.plugin

/**
 * What the add-cardholder flow starts from: whether the membership (new) UI is on, and the members
 * of the account who may be made authorized users, as returned by `auth_user_get`.
 */
data class CardholderParams(
    val newUiEnabled: Boolean,
    val eligibleUsers: List<Profile>
)
