/*
 * Drives a paged tutorial view and its analytics. createView builds a new TutorialView, undoes
 * setControl on the previous view, loads all pages, resets to page 0 and keeps only a weak
 * reference to the view. advancePage and goToPage then move through pages, switch the button label
 * and send tracking events. advancePage on the last page calls finishTutorial, which runs the
 * subclass's onFinished and records the tutorial as shown.
 */
package com.obrito.plugin

import android.content.Context

import java.lang.ref.WeakReference

/**
 * Controller for a screen that presents users with multiple pages of scrollable info.
 */
internal abstract class TutorialPresenter(
    val tutorialPages: List<StyledPanel>,
    val sypi: SypiContext
) : ViewProvider {

    override fun isFullWidth() = false

    /**
     * Held weakly so the presenter does not keep the view alive. Every later view call uses ?. and
     * is skipped once the view is gone.
     */
    protected var viewRef: WeakReference<TutorialView> = WeakReference(null)
    val pageCount = tutorialPages.size
    private val continueLabel = sypi.profileFlow
        .getRef("tutorials", "continueButton").value
    private val doneLabel = sypi.profileFlow
        .getRef("tutorials", "doneButton").value
    var currentIndex = 0
        private set

    override fun createView(context: Context): TutorialView {
        AppUtils.hideKeyboard()
        // Undoes the setControl(this) done in createPagerView on the previous view, before a new
        // view replaces it.
        viewRef.get()?.setControl(null)
        val view = createPagerView(context)
        view.setAdapterItems(tutorialPages)
        // A single page shows the done label with no dots. For example, with 3 pages the button
        // starts as continue.
        if (pageCount == 1) {
            view.setButtonText(doneLabel)
            view.hideDotsIndicator()
        } else {
            view.setButtonText(continueLabel)
        }
        val styleService = sypi.profileFlow
        view.applyStyle(styleService)
        // Every new view starts at page 0 and sends that page's screen view; viewRef is updated
        // only after setup is done.
        currentIndex = 0
        trackPageView(0)
        viewRef = WeakReference(view)
        return view
    }

    /**
     * The default wires this presenter as the view's control, so an override has to do the same.
     */
    protected open fun createPagerView(context: Context): TutorialView {
        val tutorialView = TutorialView(context)
        tutorialView.setControl(this)
        return tutorialView
    }

    abstract fun onFinished()

    /**
     * onFinished runs before the tutorial is marked shown. The done event is labeled with the
     * title of currentIndex.
     */
    protected fun finishTutorial() {
        onFinished()
        TutorialRules.markTutorialShown()
        sypi.getEventTracker().buildLabeledEvent(
            "tutorial",
            tutorialPages[currentIndex].title + " navigation",
            "tap done"
        ).send()
    }

    internal fun advancePage(currentPage: Int) {
        // The check uses the page number passed in, not currentIndex. With 3 pages, currentPage 2
        // finishes, while 0 or 1 asks the view for the next page.
        if (currentPage == pageCount - 1) {
            finishTutorial()
        } else {
            viewRef.get()?.goToNextPage()
        }
    }

    protected fun trackPageView(index: Int) {
        // The page number sent is 1-based, so index 0 is reported as "1".
        sypi.getEventTracker().buildScreenView(tutorialPages[index].title)
            .prs((index + 1).toString()).send()
    }

    /**
     * The button shows done only on the last index. The continue tap is sent for the page being
     * left before the new page's screen view. The index must lie within tutorialPages, or the
     * lookup throws.
     */
    open fun goToPage(index: Int) {
        val previousIndex = currentIndex
        if (index == pageCount - 1) {
            viewRef.get()?.setButtonText(doneLabel)
        } else {
            viewRef.get()?.setButtonText(continueLabel)
        }
        trackContinueTap(previousIndex)
        trackPageView(index)
        currentIndex = index
    }

    private fun trackContinueTap(index: Int) {
        sypi.getEventTracker().buildLabeledEvent(
            "tutorial",
            tutorialPages[index].title + " navigation",
            "tap continue"
        ).send()
    }
}
