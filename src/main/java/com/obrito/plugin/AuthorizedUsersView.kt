/*
 * Builds a scrollable screen for managing authorized users, with a header message, one row per
 * cardholder, a footer, an add button and a removal disclaimer with a link. Button and link taps
 * go to the optional AuthorizedUsersListener and are dropped while it is null. Callers append rows
 * with addCardholderView or addCardholder, then call bindFooter, then bindRemoveDisclaimer.
 * bindFooter disables the add button and hides the header, so calling it later would undo
 * bindRemoveDisclaimer and showHeaderMessage.
 */
package com.obrito.plugin

import android.content.Context
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView

class AuthorizedUsersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : NestedScrollView(context, (attrs), defStyle) {

    var listener: AuthorizedUsersListener? = null

    /**
     * Keeps the owning view rather than a listener, so a listener assigned after construction
     * still gets the link tap.
     */
    private class RemoveDisclaimerSpan(private val authorizedUsersView: AuthorizedUsersView) : ClickableSpan() {

        override fun onClick(widget: View) {
            authorizedUsersView.listener?.onLinkClicked()
        }
    }

    /**
     * Records the removeDisclaimer flag last passed to bindFooter.
     */
    private var disclaimerShown = false
    private val removeSpan: ClickableSpan = RemoveDisclaimerSpan(this@AuthorizedUsersView)

    private val listLayout: LinearLayout
    private val removeDisclaimerLayout: LinearLayout
    private val headerLayout: LinearLayout
    private val disclaimerIcon: ImageView
    private val headerIcon: ImageView
    val tvRemoveDisclaimer: TextView
    val tvFooter: TextView
    var tvHeaderMessage: TextView
    val btnAddAuthorizedUsers: AppCompatButton

    init {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.sypi_manage_card_holder, this, true)

        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Stretches short content to the full viewport height instead of letting it shrink to its
        // contents.
        isFillViewport = true

        listLayout = findViewById(R.id.listView)
        removeDisclaimerLayout = findViewById(R.id.removeDisclaimerLayout)
        headerLayout = findViewById(R.id.headerLayout)
        disclaimerIcon = findViewById(R.id.ivDisclaimerIcon)
        headerIcon = findViewById(R.id.ivHeaderIcon)
        tvRemoveDisclaimer = findViewById(R.id.tvRemoveDisclaimer)
        tvFooter = findViewById(R.id.tvFooter)
        tvHeaderMessage = findViewById(R.id.headerMessage)
        btnAddAuthorizedUsers = findViewById(R.id.btnAddAuthorizedUsers)

        // The listener is read at tap time, so swapping it later takes effect without rebinding.
        btnAddAuthorizedUsers.setOnClickListener {
            if (listener != null) {
                listener!!.onAddAuthorizedUsers()
            }
        }
    }

    /**
     * Only this method makes the header visible; success picks the success icon, otherwise the
     * error icon is shown.
     */
    fun showHeaderMessage(ss: StyleService, message: String, success: Boolean) {
        tvHeaderMessage.apply {
            setTextColor(ss.getPalette().onSurfaceColor())
            text = message
            contentDescription = message
        }

        if (success) headerIcon.setImageResource(R.drawable.sypi_ic_success) else headerIcon.setImageResource(R.drawable.sypi_ic_error)
        headerLayout.visibility = View.VISIBLE
    }

    /**
     * Rows are appended in call order, and nothing in this class clears listLayout, so repeated
     * binds add duplicate rows.
     */
    fun addCardholderView(ss: StyleService, name: String, memberNum: String, manage: Boolean) {
        val holder = CardholderView(context)
        holder.bindCardholder(ss, manage, true)
        holder.bindMember(ss, name, memberNum)

        listLayout.addView(holder)
    }

    /**
     * Uses the shorter bindCardholder and bindMember overloads, without a member number.
     */
    fun addCardholder(ss: StyleService, name: String, manage: Boolean) {
        val holder = CardholderView(context)
        holder.bindCardholder(ss, manage)
        holder.bindMember(ss, name)

        listLayout.addView(holder)
    }

    /**
     * Resets the button and header, so it must run before bindRemoveDisclaimer and
     * showHeaderMessage.
     */
    fun bindFooter(ss: StyleService, removeDisclaimer: Boolean) {
        disclaimerShown = removeDisclaimer

        ss.getPalette().setSurfaceBackground(removeDisclaimerLayout)
        ss.getPalette().tintImage(disclaimerIcon, "primary")

        tvFooter.apply {
            alpha = 0.6f
            ss.getRef("authorizedUsers", "manageCardholders", "footer").apply {
                // The ref's own key is the placeholder that gets replaced by the company name in
                // both the visible text and the spoken label.
                text = value.replace(key, ss.companyName)
                contentDescription = accessibilityLabel.replace(key, ss.companyName)
            }.run { ss.getPalette().styleOnSurfaceText(tvFooter) }
        }

        ss.getRef("authorizedUsers", "manageCardholders", "addButton").applyButtonTertiary(btnAddAuthorizedUsers)
        btnAddAuthorizedUsers.isEnabled = false
        headerLayout.visibility = View.GONE
    }

    /**
     * A code above zero or exactly -1 shows the removal disclaimer, and anything else shows the
     * maximum-reached text. For example, 2 gives the disclaimer and enables the button, -1 gives
     * the disclaimer with the button disabled, and 0 or -3 gives the maximum text with the button
     * disabled.
     */
    fun bindRemoveDisclaimer(ss: StyleService, memberTypeCode: Int) {
        (if (memberTypeCode > 0 || memberTypeCode == -1 ) {
            ss.getRef("authorizedUsers", "manageCardholders", "removalDisclaimer")
        } else {
            ss.getRef("authorizedUsers", "manageCardholders", "reachedMaximum")
        }).run {
            applyText(tvRemoveDisclaimer)

            // The part of the text that matches the ref key becomes a link in the palette's link
            // color, and tapping it calls onLinkClicked.
            StyleService.makeLinkClickable(
                    tvRemoveDisclaimer, key,
                    ss.getPalette().linkColor(), removeSpan
            )
        }

        if (memberTypeCode > 0) {
            btnAddAuthorizedUsers.isEnabled = true
        } else if (memberTypeCode == -1) {
            btnAddAuthorizedUsers.isEnabled = false
        } else {
            btnAddAuthorizedUsers.isEnabled = false
        }
    }

    interface AuthorizedUsersListener {
        fun onAddAuthorizedUsers()
        fun onLinkClicked()
        fun canAddUser(): Boolean
    }
}
