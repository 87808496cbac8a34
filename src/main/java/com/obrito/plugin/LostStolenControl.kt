/*
 * Controls the lost-or-stolen card screen. createView subscribes to the event bus, builds and
 * styles the view, sets up the radio group and starts the transaction card control. A Yes answer
 * navigates straight to the lost-or-stolen flow with a verifier flag of false. A No answer opens a
 * confirm dialog, and the dialog's positive event, received in onEvent, navigates to the same flow
 * with the flag set to true. Freeze navigates to the freeze-card controller, and onDetach ends the
 * event subscription.
 */
package com.obrito.plugin

import android.content.Context
import com.obrito.plugin.AnalyticsOverlay.ConfirmDialogBuilder
import com.obrito.plugin.coreviews.TransactionCardControl

internal open class LostStolenControl @JvmOverloads constructor(
        private val sypi: SypiContext,
        private val analytics: LostStolenAnalytics = LostStolenAnalytics(sypi.eventTracker),
        private val style: ActivityCardStrings = ActivityCardStrings(sypi.profileFlow),
        private val transactionCardControl: TransactionCardControl = TransactionCardControl(sypi, style)
) : ViewProvider, ViewProvider.Titled, ToolbarConfigurable, ToolbarAware, LostStolenCardView.LostStolenCardListener, EventBusHelper.EventSubscriber {

    private lateinit var view: LostStolenCardView
    /**
     * This flag is set by the radio group listener and passed to bindStyle on each createView, so
     * a recreated view gets the last recorded answer.
     */
    private var noSelected = false

    private val positiveDialogTag = "CONFIRM_DIALOGUE_POSITIVE"
    private val negativeDialogTag = "CONFIRM_DIALOGUE_NEGATIVE"

    /**
     * The title is simply the class's simple name.
     */
    override fun getTitle(): String = LostStolenControl::class.java.simpleName

    override fun createView(context: Context): LostStolenCardView {

        // Subscribes on every createView, so onEvent receives the confirm dialog's button events
        // until the screen is left.
        EventBusHelper.subscribe(this)

        view = createLostStolenView(context)
                .apply {
                    listener = this@LostStolenControl
                    bindStyle(style, noSelected)
                    setFreezeVisible(sypi.storage.isFreezeCardAvailable())
                }

        analytics.trackLostStolenCard()

        setupRadioGroup(view)

        transactionCardControl.apply {
            setView(view.transactionCardView)
            start()
        }

        return view
    }

    fun createLostStolenView(context: Context): LostStolenCardView {
        return LostStolenCardView(context)
    }

    override fun onDetach() = EventBusHelper.unsubscribe(this)

    override fun onEvent(event: Any?, params: Array<Any?>?) {
        // Only the positive tag triggers navigation; the negative tag also arrives here and is
        // ignored.
        if (positiveDialogTag == event) {
            sypi.activeView.navigate(LostOrStolenCardControl(sypi,style, LostStolenVerifier(true)))
        }
    }

    override fun onYesSelected() {
        analytics.trackRecognizedSubmit()
        sypi.activeView.navigate(LostOrStolenCardControl(sypi,style, LostStolenVerifier(false)))
    }

    override fun onFreezeClicked() {
        analytics.trackFreezeTap()
        sypi.activeView.navigate(NavigationEvent.ActionBuilderBase()
            .put(FlowScreen.ACCOUNT, FreezeCardController(sypi))
            .build())
    }

    override fun onNoSelected() {
        analytics.trackNotRecognizedSubmit()

        val dialogBuilder = ConfirmDialogBuilder(style.alertDescription.value, style.alertConfirm.value)
        dialogBuilder.setTitle(style.alertTitle.value)
        dialogBuilder.setNegativeButtonText("Cancel")
        dialogBuilder.setPositiveEvent(positiveDialogTag)
        dialogBuilder.setNegativeEvent(negativeDialogTag)

        sypi.dataStore.show(dialogBuilder.build(LostCardAnalytics2()), "kc")
    }

    // Tracks the answer and remembers whether "No" is selected.
    fun setupRadioGroup(view: LostStolenCardView) {
        // The listener reads group.checkedRadioButtonId instead of using checkedId. Any id other
        // than the two buttons leaves noSelected unchanged.
        view.radioGroup.setOnCheckedChangeListener { group, checkedId ->

            val checkedButtonId = group.checkedRadioButtonId

            when (checkedButtonId) {
                R.id.rbYesButton -> {
                    analytics.trackRecentYes()
                    noSelected = false
                }
                R.id.rbNoButton -> {
                    analytics.trackRecentNo()
                    noSelected = true
                }
            }
        }
    }

    override fun isFullWidth() = true

    override fun configureToolbar(toolbarControl: ToolbarControl) {
        // Writes the screen title string and its accessibility description into the toolbar's
        // title view.
        style.screenTitle.setTextAndDescription(toolbarControl.getTitleView())
    }

}
