/*
 * A full-screen maintenance notice built as a LinearLayout that inflates its own layout during
 * construction and then looks up each child view. Construction order matters: the layout is
 * inflated, bindViews fills the lateinit fields, and only then is the confirmation click wired to
 * the listener. Callers adjust the notice by hiding the payment button or the phone link.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton

/**
 * Maintenance overlay view container.
 */
class MaintenanceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Callbacks the host implements; within this class, only the confirmation button triggers one.
     */
    interface MaintenanceListener {
        fun onUrlSelected(leUrl: String)
        fun onConfirmed()
        fun onPhoneSelected(phone: String)
    }

    // ── Child views ─────────────────────────────────────────────────────────

    lateinit var container: ViewGroup
    lateinit var tvHeader: TextView
    lateinit var ivDowntimePay: ImageView
    lateinit var tvMakeAPaymentButton: TextView
    lateinit var downtimePayUrlText: String
    lateinit var tvMessage: TextView
    lateinit var llPhoneLink: LinearLayout
    lateinit var ivPhoneIcon: ImageView
    lateinit var tvPhone: TextView
    lateinit var btnConfirmation: AppCompatButton

    // ── Listener ────────────────────────────────────────────────────────────

    var listener: MaintenanceListener? = null

    // ── Constructor ─────────────────────────────────────────────────────────

    init {
        // Sizing the view to fill its parent in both directions happens before inflation.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Attaching to the root makes the inflated children direct children of this layout, so the
        // findViewById calls in bindViews can find them.
        LayoutInflater.from(context).inflate(R.layout.sypi_maintenance_view, this, true)
        bindViews()

        // The listener is read at tap time, so it can be set after construction; while it is null,
        // taps do nothing.
        btnConfirmation.setOnClickListener { listener?.onConfirmed() }
    }

    // ── View binding ────────────────────────────────────────────────────────

    fun bindViews() {
        container = findViewById(R.id.container)
        tvHeader = findViewById(R.id.tvHeader)
        ivDowntimePay = findViewById(R.id.ivDowntimePay)
        tvMakeAPaymentButton = findViewById(R.id.tvMakeAPaymentButton)
        tvMessage = findViewById(R.id.tvMessage)
        llPhoneLink = findViewById(R.id.llPhoneLink)
        ivPhoneIcon = findViewById(R.id.ivPhoneIcon)
        tvPhone = findViewById(R.id.tvPhone)
        // The button's layout id is btnConfirmation1, not the field's name.
        btnConfirmation = findViewById(R.id.btnConfirmation1)
    }

    // ── Visibility ──────────────────────────────────────────────────────────

    fun hideMakeAPaymentButton() {
        // GONE takes the button out of the layout, so it uses no space.
        tvMakeAPaymentButton.visibility = View.GONE
    }

    /**
     * The icon and text are hidden along with their row, so they stay hidden if only the row is
     * shown again later.
     */
    fun hidePhoneLink() {
        llPhoneLink.visibility = View.GONE
        ivPhoneIcon.visibility = View.GONE
        tvPhone.visibility = View.GONE
    }
}
