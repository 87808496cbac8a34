/*
 * Drives the tutorial pages with a toolbar skip button and ends the tutorial by navigating to the
 * account screen. configureToolbar must run before goToPage, which reads the lateinit
 * toolbarControl to toggle the skip button. The step listens for apply events from construction
 * onward, so a session timeout also marks the tutorial as shown.
 */
package com.obrito.plugin

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.obrito.plugin.ApplyEventListener.ApplyEvent

/**
 * Presenter for the tutorial pages, with a skip button in the toolbar.
 */
internal class TutorialStep(tutorialPages: List<StyledPanel>, sypi: SypiContext) :
    TutorialPresenter(tutorialPages, sypi), ToolbarConfigurable, ToolbarAware, ApplyEventListener {

    private lateinit var toolbarControl: ToolbarControl

    init {
        sypi.registerApplyEventListener(this)
    }

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        this.toolbarControl = toolbarControl.apply {
            setNavigationIcon(null)
        }
        // A single page gets no skip button. Otherwise a menu item hosts the inflated text view,
        // and a tap on it finishes the tutorial and records the page it was on.
        if (pageCount == 1) {
            toolbarControl.setNavigationIcon(null)
        } else {
            val item = toolbarControl.toolbar.menu.add("")
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            val clickVew = LayoutInflater.from(toolbarControl.toolbar.context).inflate(
                R.layout.sypi_text_menu_item, null
            )
            val textView = clickVew.findViewById<TextView>(R.id.tvMenuItem)
            textView.isAllCaps = true

            textView.setOnClickListener {
                onFinished()
                trackCancelTap(currentIndex)
            }

            sypi.profileFlow.getRef("tutorials", "skipButton").setTextAndDescription(textView)
            sypi.profileFlow.palette.applyAccentText(textView)
            AppUtils.setAccessibilityButtonRole(textView)
            item.actionView = textView
        }
    }

    /**
     * On the first page Back finishes the tutorial. On later pages it goes back one page, and it
     * does nothing if the view is no longer available.
     */
    override fun onBack() {
        if (currentIndex == 0) {
            onFinished()
        } else {
            (viewRef.get() as TutorialView?)?.goToPage(currentIndex - 1)
        }
    }

    private fun trackCancelTap(i: Int) {
        sypi.eventTracker.buildLabeledEvent(
            "tutorial",
            tutorialPages[i].title + " navigation",
            "tap cancel"
        ).send()
    }

    override fun goToPage(i: Int) {
        super.goToPage(i)
        // The skip button is hidden on the last page (for example, index 2 of 3 pages) and shown
        // on every other page.
        if (i == pageCount - 1) {
            toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)
                .visibility = View.GONE
        } else {
            toolbarControl.toolbar.findViewById<TextView>(R.id.tvMenuItem)
                .visibility = View.VISIBLE
        }
    }

    /**
     * Navigates first, then dispatches ACCOUNT_INFO and records the tutorial as shown, whether the
     * user got here by finishing, skipping or backing out of the first page.
     */
    override fun onFinished() {
        sypi.activeView.navigate(
            NavigationEvent.ActionBuilderBase()
                .setTargetScreen(FlowScreen.ACCOUNT).build()
        )
        sypi.dispatchEvent(ApplyEvent.ACCOUNT_INFO)
        TutorialRules.markTutorialShown()
    }

    override fun handleEvent(event: ApplyEvent) {
        when (event) {
            ApplyEvent.SESSION_TIMED_OUT ->
                TutorialRules.markTutorialShown()
            else -> Unit
        }
    }

    override fun isCloseable() = true
}
