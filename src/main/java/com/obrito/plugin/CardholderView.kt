/*
 * Inflates a card-style row that shows a cardholder's name, role label and an optional membership
 * number, all styled from a StyleService. The constructor inflates the layout into itself, sets
 * its layout params and caches the three text views. bindCardholder applies the palette, picks the
 * role label and writes the membership label text. bindMember then fills in the name and appends
 * the number after that label, so bindCardholder must run first.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView

internal class CardholderView @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {

    val tvCardholderName: TextView
    val tvMembershipNumber : TextView
    val tvCardholderType : TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.sypi_cardholder_view, this, true)
        // Full width and wrap-content height, with a 16 dp bottom margin converted to whole pixels
        // by truncation, so stacked rows stay spaced apart.
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            bottomMargin = WebViewUtils.dpToPixels(16f).toInt()
        }.also {
            layoutParams = it
        }
        useCompatPadding = true

        tvCardholderName = findViewById(R.id.tvCardholderName)
        tvMembershipNumber = findViewById(R.id.tvMemberNumber)
        tvCardholderType = findViewById(R.id.tvCardholderType)
    }

    fun bindCardholder(ss: StyleService, isPrimary: Boolean, showMember: Boolean = false) {
        ss.getPalette().also {
            it.setSurfaceBackground(this)
            it.styleOnSurfaceText(tvCardholderName)
        }

        if (isPrimary) {
            ss.getRef("authorizedUsers", "manageCardholders", "primaryCardholder")
                .applyText(tvCardholderType)
        } else {
            ss.getRef("authorizedUsers", "manageCardholders", "authorizedUser")
                .applyText(tvCardholderType)
        }

        ss.getRef("authorizedUsers", "addCardholder", "member", "membershipNumber").applyText(tvMembershipNumber)

        // showMember defaults to false, so the membership row is taken out of the layout (GONE,
        // not INVISIBLE) unless a caller asks for it.
        if (showMember) {
            tvMembershipNumber.visibility = View.VISIBLE
        } else {
            tvMembershipNumber.visibility = View.GONE
        }
    }

    fun bindMember(ss: StyleService, name: String, memberNumber: String = "") {
        tvCardholderName.text = name
        // Appends to the label text set by bindCardholder: label "L" and number "123" give "L
        // 123". An empty memberNumber leaves only a trailing space.
        tvMembershipNumber.append(" ")
        tvMembershipNumber.append(memberNumber)

        // Accessibility text reads the label followed by the spaced-out member number.
        StringBuilder().also {sb ->
            val membershipNumber = ss.getRef("authorizedUsers",
                    "addCardholder", "member", "membershipNumber").value

            sb.append(membershipNumber)
            sb.append(" ")
            sb.append(ss.getPalette().spaceCharacters(memberNumber))

            tvMembershipNumber.contentDescription = sb.toString()
        }
    }
}
