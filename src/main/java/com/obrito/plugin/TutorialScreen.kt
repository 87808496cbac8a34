/*
 * Shows the tutorial pages, dropping any item in the given list that is not a StyledPanel, titles
 * the toolbar from the tutorials menu ref, and returns home when finished.
 */
package com.obrito.plugin

internal class TutorialScreen(tutorialPages: MutableList<*>, sypi: SypiContext) :
    TutorialPresenter(tutorialPages.filterIsInstance<StyledPanel>(), sypi), ToolbarConfigurable {
    override fun configureToolbar(toolbarControl: ToolbarControl) {
        toolbarControl.setTitle(sypi.profileFlow.getRef("more", "menu", "tutorials").value)
    }

    override fun onFinished() {
        sypi.activeView.showHome()
    }
}
