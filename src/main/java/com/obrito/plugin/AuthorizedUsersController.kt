/*
 * Builds the cardholder management screen and records analytics for it. createView makes the
 * AuthorizedUsersView, registers this controller as its listener, lists the primary holder and
 * each authorized user, then sends one screen-view event whose message depends on the new-UI flag.
 * configureToolbar is called separately and hides the navigation icon while adding is enabled; the
 * cardholder manager's update callback puts the icon back. Add and contact-us taps come back
 * through the listener methods, which send events and hand off to the manager or dial customer
 * service.
 */
package com.obrito.plugin

import android.content.Context
import java.util.Locale

open class AuthorizedUsersController(
    private val sypi: SypiContext,
    private val authUserGetResponse: UserAccessState,
    private val animateOnShow: Boolean = false
) : ViewProvider, ToolbarConfigurable, AuthorizedUsersView.AuthorizedUsersListener,
    ToolbarAware {

    /**
     * Assigned only in createView, so updateAccountName and bindAuthorizedUsers throw
     * UninitializedPropertyAccessException if called before it.
     */
    lateinit var view: AuthorizedUsersView
    private lateinit var toolbarControl: ToolbarControl
    /**
     * Read once at construction; it selects the cardholder row style in updateAccountName, the
     * header messages in bindAuthorizedUsers and which screen-view message createView sends.
     */
    private val newUiEnabled = AuthUserRules.isAddAuthorizedUserFlagSet(sypi.profileFlow)
    /**
     * The manager receives the same flag and the eligible users from the response given to this
     * controller.
     */
    private val cardholderManager =
        CardholderManager(sypi, CardholderParams(newUiEnabled, authUserGetResponse.eligibleUsers))

    override fun createView(context: Context): AuthorizedUsersView {
        view = AuthorizedUsersView(context)
        view.bindFooter(sypi.profileFlow, newUiEnabled)
        // The view is created before configureToolbar runs, so the navigator's toolbar is asked.
        if (animateOnShow) {
            // Passes 1000 as the duration and covers both the new view and the title view.
            ViewUtils.temporarilyDisableAccessibility(
                1000,
                view,
                sypi.activeView.getToolbarControl().titleView()
            )
        }

        view.listener = this
        // The check is on the presenter's type, so the icon is only reset while an
        // AuthorizedUsersController is on screen and another screen's toolbar is left alone.
        cardholderManager.setOnUpdateListener {
            if (sypi.activeView.getCurrentPresenter() is AuthorizedUsersController) {
                sypi.activeView.getToolbarControl().resetNavigationIcon()
            }
        }
        // Rows are added before the screen-view event below is sent.
        bindAuthorizedUsers(authUserGetResponse)
        // With the new UI the event message comes from eligibility; otherwise it comes from
        // whether more users can be added.
        if (newUiEnabled) {
            showEligibility(authUserGetResponse)
        } else {
            updateAddState(UserAccessState.hasRemaining)
        }
        return view
    }

    /**
     * The label records whether the user had already hit the authorized-user limit when tapping
     * contact us.
     */
    fun trackRemoveCardholder() {
        val event = if (UserAccessState.hasRemaining) {
            "remove cardholder"
        } else {
            "remove cardholder - reached the maximum number of authorized users"
        }
        sypi.eventTracker.buildLabeledEvent("manage cardholders", event, "tap contact us")
            .send()
    }

    /**
     * The remaining-users check reads UserAccessState itself; the response is consulted only for
     * its displayed message when none remain.
     */
    fun showEligibility(response: UserAccessState) {
        if (UserAccessState.hasRemaining) {
            trackScreenViewWithMessage("you have eligible member on your account. select add new authorized user to proceed.")
        } else {
            trackScreenViewWithMessage(response.displayedMessage)
        }
    }

    /**
     * Hides the navigation icon while adding is enabled, then sets the screen title text and its
     * accessibility description.
     */
    override fun configureToolbar(toolbarControl: ToolbarControl) {
        this.toolbarControl = toolbarControl
        if (cardholderManager.isAddEnabled()) {
            toolbarControl.setNavigationIcon(null)
        }
        sypi.profileFlow.getRef("authorizedUsers", "manageCardholders", "screenTitle")
            .setTextAndDescription(toolbarControl.titleView())
    }

    /**
     * Returns without adding a row when there is no account snapshot; the name is built as "first
     * last" with a single space.
     */
    fun updateAccountName() {
        // Adds the primary account holder's name as the first cardholder.
        val account = sypi.idleTimer.accountSnapshot ?: return
        if (newUiEnabled) {
            view.addCardholderView(
                sypi.profileFlow,
                "${account.firstName} ${account.lastName}",
                account.partnerId,
                true
            )
        } else {
            view.addCardholder(
                sypi.profileFlow,
                "${account.firstName} ${account.lastName}", true
            )
        }
    }

    /**
     * The icon is hidden before the add flow starts; the manager's update callback set in
     * createView restores it.
     */
    override fun onAddAuthorizedUsers() {
        sypi.eventTracker.buildLabeledEvent("manage cardholders", "add a new authorized user", "tap").send()
        sypi.activeView.getToolbarControl().setNavigationIcon(null)
        cardholderManager.startAddUser()
    }

    override fun canAddUser(): Boolean {
        return cardholderManager.isAddEnabled()
    }

    /**
     * The event is sent before dialing; the number is read from configuration on each tap.
     */
    override fun onLinkClicked() {
        trackRemoveCardholder()
        val regionalCustomerServiceNumber =
            sypi.profileFlow.getConfigReader().getString("constants", "phoneNumber", "customerService")
        AppUtils.dialPhone(regionalCustomerServiceNumber)
    }

    /**
     * Row order is primary holder first, then each authorized user in list order, each added with
     * false where the primary used true.
     */
    fun bindAuthorizedUsers(response: UserAccessState) {
        updateAccountName()
        for (user in UserAccessState.authorizedUsers) {
            view.addCardholder(sypi.profileFlow, user.fullName, false)
        }
        view.bindRemoveDisclaimer(sypi.profileFlow, UserAccessState.remainingAllowed)
        // When the response is embedded and users remain, both header calls run and the
        // eligible-members text is passed last.
        if (newUiEnabled && response.embedded) {
            view.showHeaderMessage(
                sypi.profileFlow,
                response.displayedMessage,
                response.hasLimit
            )
        }
        if (newUiEnabled && UserAccessState.hasRemaining) {
            val message = sypi.profileFlow.getRef(
                "authorizedUsers",
                "manageCardholders",
                "member",
                "eligibleMembers"
            ).value
            view.showHeaderMessage(sypi.profileFlow, message, response.hasLimit)
        }

    }

    /**
     * When adding is allowed the event carries an empty message.
     */
    fun updateAddState(canAdd: Boolean) {
        if (canAdd) {
            trackScreenViewWithMessage()
        } else {
            val message =
                "you've reached the maximum number of authorized users, to remove a user please contact us"
            trackScreenViewWithMessage(message)
        }
    }

    fun trackScreenViewWithMessage(message: String = "") {
        sypi.eventTracker.buildScreenView("manage cardholders")
            .cd2(message.lowercase(Locale.ROOT)).send()
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    /**
     * Nothing is released on detach.
     */
    override fun onDetach() {}
}
