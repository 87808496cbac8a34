/*
 * Builds the lost or stolen card screen by inflating its layout into a vertical LinearLayout and
 * keeping each child view in a field during init. bindStyle applies palette and text styles, sets
 * up the freeze option row, fills the header message and preselects a radio answer. User actions
 * go out through the optional listener: the freeze row reports onFreezeClicked, and the submit
 * button reports which radio button is checked. Click listeners are attached at the end of init,
 * so every field must be assigned before setupClickListeners runs.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import com.obrito.plugin.cardhub.OptionView
import com.obrito.plugin.coreviews.TransactionCardView

class LostStolenCardView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

        /**
         * Null until the owner sets it; clicks before then are dropped by the safe calls.
         */
        var listener : LostStolenCardListener? = null

        val headerLayout: LinearLayout
        val ivHeaderIcon : ImageView
        val tvHeaderMessage: TextView
        val tvFreezeTitle : TextView
        val lsFreeze : OptionView
        val tvTransactionsTitle: TextView
        val transactionCardView :TransactionCardView
        val rbCard: CardView
        val radioGroup: RadioGroup
        val rbYesButton: AppCompatRadioButton
        val rbNoButton: AppCompatRadioButton
        val divider : View
        val divider2 : View
        val tvFooter: TextView
        val tvFooterSubtitle1: TextView
        val tvFooterDescription1: TextView
        val tvFooterSubtitle2: TextView
        val tvFooterDescription2: TextView
        val tvFooterSubtitle3: TextView
        val tvFooterDescription3: TextView
        val btnSubmit: AppCompatButton
        val groupViewStatement: Group

        init {
            // Fills the parent in both directions unless the parent adds this view with its own
            // layout params.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            orientation = VERTICAL
            // attachToRoot is true, so the inflated views become children of this layout and the
            // findViewById calls below can reach them.
            LayoutInflater.from(context).inflate(
                R.layout.sypi_lost_stolen_card,
                this,
                true
            )
            // Each id must exist in sypi_lost_stolen_card; these fields are non-null, so a missing
            // view makes construction throw.
            headerLayout = findViewById(R.id.headerLayout)
            ivHeaderIcon = findViewById(R.id.ivHeaderIcon)
            tvHeaderMessage = findViewById(R.id.headerMessage)
            tvFreezeTitle = findViewById(R.id.tvFreezeTitle)
            lsFreeze = findViewById(R.id.lsFreeze)
            tvTransactionsTitle = findViewById(R.id.tvTransactionsTitle)
            transactionCardView = findViewById(R.id.transactionCardView)
            rbCard = findViewById(R.id.rbCard)
            radioGroup = findViewById(R.id.radioGroup)
            rbYesButton = findViewById(R.id.rbYesButton)
            rbNoButton = findViewById(R.id.rbNoButton)
            divider = findViewById(R.id.divider)
            divider2 = findViewById(R.id.divider2)
            tvFooter = findViewById(R.id.tvFooter)
            tvFooterSubtitle1 = findViewById(R.id.tvFooterSubtitle1)
            tvFooterDescription1 = findViewById(R.id.tvFooterDescription1)
            tvFooterSubtitle2 = findViewById(R.id.tvFooterSubtitle2)
            tvFooterDescription2 = findViewById(R.id.tvFooterDescription2)
            tvFooterSubtitle3 = findViewById(R.id.tvFooterSubtitle3)
            tvFooterDescription3 = findViewById(R.id.tvFooterDescription3)
            btnSubmit = findViewById(R.id.btnSubmit)
            groupViewStatement = findViewById(R.id.groupViewStatement)
            // Must follow the assignments above because the listeners use lsFreeze and btnSubmit.
            setupClickListeners()
        }

        /**
         * Implemented by the owner to react to the freeze row and to the answer chosen on submit.
         */
        interface LostStolenCardListener {
            fun onYesSelected()
            fun onNoSelected()
            fun onFreezeClicked()
        }

        /**
         * gren picks the preselected answer: true checks No, false checks Yes.
         */
        fun bindStyle(style: ActivityCardStrings, gren: Boolean) {
            style.palette.apply {
                setSurfaceBackground(rbCard)
                setQuaternaryBackground(divider)
                setQuaternaryBackground(divider2)
                setQuaternaryBackground(headerLayout)
            }
            style.freezeTitle.applyBaseStyle(tvFreezeTitle)
            style.transactionTitle.applyBaseStyle(tvTransactionsTitle)
            style.yesButton.applyCompoundStyle(rbYesButton)
            style.noButton.applyCompoundStyle(rbNoButton)
            style.footerTitle.applyBaseStyle(tvFooter)
            style.footerSubtitle1.applyBaseStyle(tvFooterSubtitle1)
            style.footerDescription1.applyBaseStyle(tvFooterDescription1)
            style.footerSubtitle2.applyBaseStyle(tvFooterSubtitle2)
            style.footerDescription2.applyBaseStyle(tvFooterDescription2)
            style.footerSubtitle3.applyBaseStyle(tvFooterSubtitle3)
            style.footerDescription3.applyBaseStyle(tvFooterDescription3)
            style.submitButton.applyButtonTertiary(btnSubmit)
            lsFreeze.setup(style.ss,
                R.drawable.ic_sypi_snowflake,
                style.freezeSubtitle.value
            )
            // Gives the row's title, icon and caret ids specific to this screen, overriding
            // whatever ids they had after setup.
            lsFreeze.tvTitle.id = com.obrito.plugin.R.id.tvFreezeOptionLabel
            lsFreeze.ivIcon.id = R.id.ivFreezeOptionIcon
            lsFreeze.ivArrow.id = R.id.ivFreezeOptionCaret
            // The header here always takes the error styling, with the header string from style.
            showErrorMessage(style, style.header.value)
            // Both buttons are set explicitly, so the final selection follows gren whichever one
            // was checked before.
            rbYesButton.isChecked = !gren
            rbNoButton.isChecked = gren
        }

        /**
         * The title and the row are shown or hidden together; GONE also removes the space they
         * take up in the layout.
         */
        fun setFreezeVisible (visible: Boolean) {
            if (visible) {
                lsFreeze.visibility = View.VISIBLE
                tvFreezeTitle.visibility = View.VISIBLE
            } else {
                lsFreeze.visibility = View.GONE
                tvFreezeTitle.visibility = View.GONE
            }
        }

        /**
         * Fills only the header: the same message goes into text and content description, colored
         * with onQuaternaryColor to suit the quaternary header background set in bindStyle, along
         * with the error icon.
         */
        fun showErrorMessage(ss: ActivityCardStrings, message: String) {
            tvHeaderMessage.setTextColor(ss.palette.onQuaternaryColor())
            tvHeaderMessage.text = message
            tvHeaderMessage.contentDescription = message
            ivHeaderIcon.setImageResource(R.drawable.sypi_ic_error)
        }

        fun onSubmitClicked(view: View) {
            // Acts on the group's current selection; if neither button is checked, nothing is
            // reported.
            if (radioGroup.checkedRadioButtonId == R.id.rbYesButton) {
                listener?.onYesSelected()
            } else if (radioGroup.checkedRadioButtonId == R.id.rbNoButton) {
                listener?.onNoSelected()
            }
        }

    companion object {


        /**
         * Forwards a freeze row click to the listener, if one is set.
         */
        private fun onFreezeOptionClicked(lostStolenView : LostStolenCardView, view: View)   {
            lostStolenView.listener?.onFreezeClicked()
        }
    }

    fun setupClickListeners() {
        lsFreeze.setOnClickListener { onFreezeOptionClicked(this,it) }
        // The method reference works as a View.OnClickListener because onSubmitClicked takes a
        // View.
        btnSubmit.setOnClickListener (this::onSubmitClicked)
    }
}
