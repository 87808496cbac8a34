/*
 * Static helpers that build auth-user server requests and decide whether adding an authorized user
 * is offered. The request builders create a named request from SypiContext, mark its profile id as
 * pending, then add parameters. The checks read boolean feature flags and a configured list of
 * prohibited product types through StyleService.
 */
package com.obrito.plugin

import com.obrito.plugin.model.Account

internal abstract class AuthUserRules {
    companion object Helper {
        fun newAuthUserRequest(sypi: SypiContext): SypiRequest {
            val request = sypi.newRequest("auth_user_get")
            request.markProfileIdPending()
            // The account_type and partner_id params are added only when the idle timer holds an
            // account snapshot; with none, the request goes out without them.
            val account = sypi.idleTimer.accountSnapshot
            if (account != null) {
                request.addParam("account_type", account.accountType)
                request.addParam("partner_id", account.partnerId)
            }
            return request
        }

        /**
         * Checks only the membership flag, which is narrower than isAddAuthorizedUserAllowed,
         * where either flag is enough.
         */
        fun isAddAuthorizedUserFlagSet(ss: StyleService): Boolean {
            return FeatureFlag.AddAuthorizedUserMembership.isEnabled(ss)
        }

        fun newEditAuthUserRequest(sypi: SypiContext, profile: Profile): SypiRequest {
            val request = sypi.newRequest("edit_auth_user")
            request.markProfileIdPending()
            request.addParam("first_name", profile.firstName)
            request.addParam("last_name", profile.lastName)
            request.addParam("date_of_birth", profile.formattedDateOfBirth)
            return request
        }

        @JvmStatic
        fun canAddAuthorizedUser(ss: StyleService, account: Account?): Boolean {
            return isAddAuthorizedUserAllowed(ss) && !ss.getConfigReader().getList(
                "constants",
                "addAuthUserProhibitedProductTypes"
            ).contains((account?.cardProductType))
        }

        fun isAddAuthorizedUserAllowed(ss: StyleService): Boolean {
            return (
                    FeatureFlag.AddAuthorizedUser.isEnabled(ss) ||
                            FeatureFlag.AddAuthorizedUserMembership.isEnabled(ss)
                    )
        }
    }
}
