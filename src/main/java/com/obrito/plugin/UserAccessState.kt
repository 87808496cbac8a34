/*
 * Parses authorized and eligible user profiles and a remaining-slot limit from a response.
 * Authorized users, the remaining count and the remaining flag live in the companion, so every
 * instance shares them. The parsing constructor replaces them, while the profile constructor adds
 * to them. Embedded state, message, eligible users and hasLimit belong to each instance.
 */
package com.obrito.plugin

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool

class UserAccessState {
    var embedded = false
        private set
    var displayedMessage = ""
        private set
    val eligibleUsers = ArrayList<Profile>()

    var hasLimit = false
        private set

    companion object {
        var authorizedUsers = ArrayList<Profile>()
            private set
        var remainingAllowed = 0
            private set
        var hasRemaining = false
            private set
    }

    constructor()

    // Adding a profile uses up one of the remaining slots.
    constructor(profile: Profile) {
        authorizedUsers.add(profile)
        // With no limit remainingAllowed is -1, so adding a profile makes it -2 and hasRemaining
        // stays false.
        remainingAllowed -= 1
        hasRemaining = remainingAllowed > 0
    }

    constructor(response: ApiResponse, jsonObject: JsonObject) {
        embedded = "embed" == response.action
        // The message is kept only for an embed action; for any other action it is empty.
        displayedMessage = if (embedded) response.displayedMessage else ""
        val users = JsonTool.getJsonArray(jsonObject, "authorized_users")
        // A new list replaces the shared one, so anything still holding the old list sees no later
        // additions.
        authorizedUsers = ArrayList()
        for (user in users) {
            // Each entry is cast to JsonObject; an entry that is not an object throws
            // ClassCastException.
            authorizedUsers.add(Profile(user as JsonObject))
        }

        val eligible = JsonTool.getJsonArray(jsonObject, "eligible_users")
        for (user in eligible) {
            eligibleUsers.add(Profile(user as JsonObject))
        }

        // The nullable read only checks that the key is present, and the value is then read again.
        // E.g. remaining_allowed 2 gives hasLimit true, remainingAllowed 2 and hasRemaining true;
        // 0 gives hasRemaining false.
        val remainingIncomplete = JsonTool.getIntOrNull(jsonObject, "remaining_allowed")
        if (remainingIncomplete != null) {
            hasLimit = true
            remainingAllowed = JsonTool.getIntOrZero(jsonObject, "remaining_allowed").toInt()
            hasRemaining = remainingAllowed > 0
        } else {
            hasLimit = false
            hasRemaining = false
            // A missing limit is marked by -1, with hasLimit and hasRemaining both false.
            remainingAllowed = -1
        }
    }

}
