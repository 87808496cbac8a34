package com.obrito.plugin

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Abstract class for showing a [BottomSheetDialogFragment] with a titled list of menu items.
 */
internal abstract class SypiBottomSheetFragment: BottomSheetDialogFragment(), ApplyEventListener {

    lateinit var sypi: SypiContext

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // sypi is assigned only on attach. Touching it before onAttach throws
        // UninitializedPropertyAccessException.
        sypi = SypiContext.getInstance()
        // Registered for apply events; handleEvent reacts only to SESSION_TIMED_OUT.
        sypi.registerApplyEventListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation. A fragment restored from saved state does not send the
        // screen view again.
        if (savedInstanceState == null)  {
            trackScreenView()
        }
    }

    /**
     * Sends a screen view for [trackingName], if there is one.
     */
    fun trackScreenView() {
        trackingName?.let {
            sypi.eventTracker.buildScreenView(it).send()
        }
    }

    /**
     * A null value means no screen view is sent.
     */
    abstract val trackingName:String?

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog cannot be built while the fragment is detached, so a missing context throws.
        val ctx = context ?: throw IllegalStateException("Context Can Not Be Null")
        return createDialog(ctx)
    }

    fun createDialog(ctx: Context) : Dialog {
        val bottomMenu = BottomMenuView(ctx).apply {
            setupContent(this)
        }

        return BottomSheetDialog(ctx, R.style.sypi_LoginBottomSheetTheme).apply {
            setContentView(bottomMenu)
            // On tablets the sheet's max width is lifted so it can span the full width.
            if (resources.getBoolean(R.bool.sypi_is_tablet)){
                behavior.maxWidth = ViewGroup.LayoutParams.MATCH_PARENT
            }
            // Expanded on show, with the peek height set to the menu's height, so a collapse does
            // not cut the menu off.
            setOnShowListener {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.peekHeight = bottomMenu.height
            }
        }
    }

    /**
     * Sets up the content of the bottom sheet dialog fragment by applying styles to the
     * [BottomMenuView] and setting all click listeners.
     */
    fun setupContent(bottomMenu: BottomMenuView) {
        bottomMenu.apply {
            setStyleService(sypi.profileFlow)
            setTitleText(titleText)
            setItems(items)
            setOnItemSelectedListener { item ->
                EventBusHelper.publish(item, null)
                dismiss()
            }
        }
    }

    abstract val titleText:String

    abstract val items:List<BottomMenuView.Item>

    override fun handleEvent(event: ApplyEventListener.ApplyEvent) {
        when(event) {
            // dismissAllowingStateLoss is used because a timeout can arrive after state is saved,
            // when a plain dismiss would throw.
            ApplyEventListener.ApplyEvent.SESSION_TIMED_OUT-> dismissAllowingStateLoss()
            else -> { }
        }
    }
}
