/*
 * Holds one of two children: an inflated list of CardholderNameView rows with add and cancel
 * buttons, or an AddCardHolderView form. bind rebuilds the content and clears the current pick,
 * and row taps go through onCardSelected. The list's add button and the form's add callback both
 * lead into send, which hands this view to the AddCardholderListener so the owner can read the
 * name and date getters.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton

/**
 * Add-cardholder screen. With eligible members it lists them (CardholderNameView) and the user
 * picks one and enters that member's date of birth; without any it shows the blank form
 * (AddCardHolderView). firstName, lastName and dateOfBirth read whichever is showing.
 */
class AddCardholderView(context: Context) : FrameLayout(context),
    CardholderNameView.CardholderListener, AddCardHolderView.Listener {

    /**
     * The owner's callbacks; onSubmitCardholder receives this view, so the owner reads firstName,
     * lastName and dateOfBirth from it.
     */
    interface AddCardholderListener {
        fun onCardholderSelected()
        fun onSubmitCardholder(view: AddCardholderView)
        fun onBack()
        /** True while an add is already running, so a second submit is ignored. */
        fun isReady(): Boolean
        fun onResume()
    }

    private var listener: AddCardholderListener? = null
    private var formView: AddCardHolderView? = null
    private val memberViews = ArrayList<CardholderNameView>()
    private var selected: CardholderNameView? = null
    private var btnAdd: AppCompatButton? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * The picked member's name takes precedence over the form's; with neither present the result
     * is an empty string.
     */
    val firstName: String
        get() = selected?.firstName ?: formView?.etFirstName?.textAsString ?: ""

    val lastName: String
        get() = selected?.lastName ?: formView?.etLastName?.textAsString ?: ""

    val dateOfBirth: String
        get() = selected?.etDate?.textAsString ?: formView?.etDate?.textAsString ?: ""

    fun setListener(listener: AddCardholderListener?) {
        this.listener = listener
    }

    fun bind(ss: StyleService, eligibleUsers: List<Profile?>) {
        // Clearing the views, the rows and the pick first makes bind repeatable, with no stale
        // rows and no pick pointing at a removed view.
        removeAllViews()
        memberViews.clear()
        selected = null
        val members = eligibleUsers.filterNotNull()
        if (members.isEmpty()) {
            val form = AddCardHolderView(context)
            form.bindStyles(ss)
            form.viewListener = this
            formView = form
            addView(form)
            return
        }
        // formView is dropped, so in list mode the getters read only the picked member.
        formView = null
        val content = LayoutInflater.from(context)
            .inflate(R.layout.sypi_add_cardholder_members, this, false)
        addView(content)
        val list: LinearLayout = content.findViewById(R.id.membersList)
        val tvDisclaimer: TextView = content.findViewById(R.id.tvDisclaimer)
        val add: AppCompatButton = content.findViewById(R.id.btnAddCardholder)
        val cancel: AppCompatButton = content.findViewById(R.id.btnCancel)
        ss.palette.setPageBackground(content)
        ss.palette.styleOnBackgroundText(tvDisclaimer)
        ss.getRef("authorizedUsers", "addCardholder", "disclaimer").setTextAndDescription(tvDisclaimer)
        ss.getRef("authorizedUsers", "addCardholder", "addButton").applyButtonPrimary(add)
        ss.getRef("authorizedUsers", "addCardholder", "cancelButton").applyButtonSecondary(cancel)
        for (member in members) {
            val card = CardholderNameView(context)
            card.bind(member.firstName, member.lastName, member.memberId, ss)
            card.bindStyle(ss)
            card.listener = this
            memberViews.add(card)
            list.addView(card)
        }
        add.setOnClickListener { submit() }
        cancel.setOnClickListener { listener?.onBack() }
        btnAdd = add
        // Starts disabled, because no member is picked yet.
        updateAddButton()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Notifies the owner each time this view is attached to a window, not only the first time.
        listener?.onResume()
    }

    /** One member at a time: picking one clears the others and asks for its date of birth. */
    override fun onCardSelected(view: CardholderNameView) {
        // A repeated tap on the picked row returns early, so reset and showDateField are not run
        // on it again.
        if (selected === view) return
        for (other in memberViews) {
            if (other !== view) other.reset()
        }
        selected = view
        view.showDateField()
        listener?.onCardholderSelected()
        updateAddButton()
    }

    override fun onDateValidityChanged(view: CardholderNameView, isValid: Boolean) {
        updateAddButton()
    }

    private fun updateAddButton() {
        // Enabled only when a member is picked and its date field reports valid; with no pick the
        // comparison gives false.
        btnAdd?.isEnabled = selected?.etDate?.isValid == true
    }

    private fun submit() {
        // Rechecks validity, so a click on the list's add button never submits without a valid
        // date.
        if (selected?.etDate?.isValid != true) return
        AppUtils.hideKeyboardFrom(this)
        send()
    }

    private fun send() {
        val l = listener ?: return
        // With no listener nothing is sent; the form's add path reaches this point without the
        // validity check that submit makes.
        if (l.isReady()) return
        l.onSubmitCardholder(this)
    }

    // The blank form's buttons.
    override fun onCancel() {
        listener?.onBack()
    }

    override fun onAdd(view: AddCardHolderView) {
        send()
    }
}
