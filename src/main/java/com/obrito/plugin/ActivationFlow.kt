/*
 * When the activation result arrives, it is stored on the idle timer and login helpers are reset.
 * proceed then picks one route: a pending navigation from the navigator, else the tutorial pages,
 * else the account stack. The active view is refreshed after whichever route ran.
 */
package com.obrito.plugin

/**
 * Fetches the card activation state, stores it and then routes to a pending request,
 * the tutorial reprompt or the account screen.
 */
internal class ActivationFlow(sypi: PlugInManager,
                              private val cardActivationApi: CardActivationRule = CardActivationRule(sypi))
    : AccountRepository(sypi) {

    /**
     * True only when the reprompt flag is on, isTutorialDue is false and at least one tutorial
     * page was built.
     */
    fun shouldReprompt(ss: StyleService, pages: List<Any?>) =
        FeatureFlag.TutorialReprompt.isEnabled(ss) && !TutorialRules.isTutorialDue()
                && pages.isNotEmpty()

    /**
     * Resumes a pending request, else shows the tutorial reprompt, else opens the account.
     */
    fun proceed() {
        // Each start method returns true once it has navigated, so the chain stops at the first
        // one that acts.
        if (!resumePendingFlow())
            if (!startRepromptFlow())
                startAccountFlow()
        sypi.activeView.refresh()
    }

    fun startAccountFlow() {
        // The stack restarts at LOGIN, adds ACCOUNT_SELECT and ACCOUNT, then ACCOUNT again with an
        // AccountAction attached.
        val navigation = NavigationEvent.ActionBuilderBase().apply {
            reset(FlowScreen.LOGIN)
            add(FlowScreen.ACCOUNT_SELECT)
            add(FlowScreen.ACCOUNT)
            add(FlowScreen.ACCOUNT, AccountAction(sypi))
        }
        sypi.activeView.navigate(navigation.build())
    }

    fun resumePendingFlow(): Boolean {
        // With no pending navigation this returns false, letting proceed fall through to the
        // reprompt check.
        val request = sypi.navigator.takePendingNavigation()
        return if (request != null) {
            sypi.activeView.navigate(request)
            true
        } else {
            false
        }
    }

    /**
     * Shows the tutorial pages when a reprompt applies.
     */
    fun startRepromptFlow(): Boolean {
        val tutorialPages = TutorialRules.buildTutorialList(sypi.profileFlow)
        return if (shouldReprompt(sypi.profileFlow, tutorialPages)) {
            val navigation = NavigationEvent.ActionBuilderBase().apply {
                reset(FlowScreen.LOGIN)
                add(FlowScreen.ACCOUNT_SELECT)
                // The built page list is cast to StyledPanel for TutorialStep.
                add(FlowScreen.ACCOUNT, TutorialStep(tutorialPages as List<StyledPanel>, sypi))
            }
            sypi.activeView.navigate(navigation.build())
            true
        } else {
            false
        }
    }

    override fun fetchActivation() = cardActivationApi.createResult(params)

    override fun onActivationResult(result: Any?) {
        // The result may be null; it is stored with params before the login helpers are reset and
        // the next screen is chosen.
        sypi.idleTimer.setAccount(params, result as CardActivation?)
        LoginFlowHelper.resetAll(sypi)
        proceed()
    }
}
