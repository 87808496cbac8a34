/*
 * Shows the statements for billing cycles that have an e-bill, or a message when none do. The
 * layout is inflated in the first init block so the child-view properties that follow can find
 * their views. applyStyle stores colours and texts that each row holder reads when it is created,
 * so it must run before statements are set. A tap on a row sends that row's BillingCycle to
 * listener.
 */
package com.obrito.plugin

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class StatementsView(context: Context) : FrameLayout(context) {

    var statementMessageText: String = ""

    var listener: StatementListener? = null

    private var noStatementsText: String = ""
    /**
     * Read in every row holder's init, so creating a row before applyStyle throws.
     */
    private lateinit var changeInTerms: String
    /**
     * These colours are defaults until applyStyle replaces them.
     */
    private var primaryColor: Int = Color.GREEN
    private var secondaryColor: Int = Color.GRAY

    // the layout has to be inflated before the child views are looked up
    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inflate(context, R.layout.sypi_statements, this)
    }

    /**
     * Property initialisers run in order with the init blocks, so these lookups happen after the
     * inflate above. Placed before it, findViewById would find no views.
     */
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(context)
    private val messageView: TextView = findViewById(R.id.tvMessageBody)
    private val statementsList: RecyclerView = findViewById(R.id.statementsList)
    private val progressView: ProgressBar = findViewById(R.id.statementProgressView)
    private val adapter: StatementsAdapter = StatementsAdapter()

    /**
     * Runs after the properties above are set, so the list, layout manager and adapter all exist
     * when wired together.
     */
    init {
        setupRecycler()
    }

    private fun setupRecycler() {
        statementsList.adapter = adapter
        statementsList.layoutManager = layoutManager
        statementsList.isNestedScrollingEnabled = true
    }

    fun showList() {
        messageView.visibility = View.GONE
        statementsList.visibility = View.VISIBLE
    }

    fun showProgress() {
        progressView.visibility = View.VISIBLE
    }

    fun hideProgress() {
        progressView.visibility = View.GONE
    }

    fun applyStyle(styleService: StyleService) {
        val palette = styleService.palette
        palette.setPageBackground(this)
        palette.styleOnBackgroundText(messageView)

        primaryColor = palette.primaryColor()
        // The on-surface colour with its alpha set to PaletteStyler.alphaMedium, used for the
        // change-in-terms text.
        secondaryColor = ColorUtils.setAlphaComponent(styleService.palette.onSurfaceColor(), PaletteStyler.alphaMedium)

        noStatementsText = styleService.getRef("activity", "pdfStatement", "noStatements").value
        changeInTerms = styleService.getRef("activity", "pdfStatement", "changeInTerms").value
    }

    fun setStatements(items: List<BillingCycle>) {
        // Only cycles with an e-bill are listed. If the list is empty or none has one, the
        // no-statements message shows instead.
        if (items.isEmpty() || items.none { it.isEBillAvailable }) {
            showMessage(noStatementsText)
        } else {
            showList()
            adapter.setItems(items.filter { it.isEBillAvailable })
        }

    }

    /**
     * Splits at the first period: the first sentence, with its period, becomes bold and 1.3 times
     * larger. A blank line follows it unless the rest already begins with a newline after spaces
     * or tabs. For example, "No statements. Check later." gives a 14-character first part and
     * shows "No statements.\n\n Check later.", while "Done." becomes "Done.\n\n". A message with
     * no period shows unstyled. Null keeps the old text but still shows the message view.
     */
    fun showMessage(message: String?) {
        if (message != null) {
            val split = message.split(".")
            if (split.size > 1) {
                val firstMessage = message.substring(0, split[0].length + 1)
                val secondMessage = message.substring(firstMessage.length, message.length)
                val fullMessage = if (!secondMessage.trimStart(' ', '\t').startsWith("\n")) {
                    "$firstMessage\n\n$secondMessage"
                } else {
                    message
                }
                // The spans cover only the first sentence, whose range is the same in fullMessage
                // because text is added only after it.
                val styledMessage = SpannableString(fullMessage)
                // set first sentence font to a larger bold font
                styledMessage.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        firstMessage.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                styledMessage.setSpan(
                        RelativeSizeSpan(1.3f),
                        0,
                        firstMessage.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                messageView.text = styledMessage
            } else {
                messageView.text = message
            }
            // Stores the original message, not the text with the added blank line.
            statementMessageText = message
        }
        messageView.visibility = View.VISIBLE
        statementsList.visibility = View.GONE
    }

    inner class StatementsAdapter : RecyclerView.Adapter<StatementsAdapter.StatementViewHolder>() {

        /**
         * Every row uses this one view type.
         */
        private val itemType: Int = 1
        private var items: List<BillingCycle> = emptyList()

        override fun onBindViewHolder(holder: StatementViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatementViewHolder {
            val v = LayoutInflater.from(context).inflate(R.layout.sypi_statement_date_range_item, parent, false)
            return StatementViewHolder(v)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return itemType
        }

        fun setItems(statementsList: List<BillingCycle>) {
            synchronized(this) {
                items = statementsList
            }
            // Notified after the swap so all rows bind again from the new list.
            notifyDataSetChanged()
        }

        inner class StatementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val dateRangeView: TextView
            private val dotView: ImageView
            private val containerView: LinearLayout
            private val changeInTermsView: TextView

            init {

                itemView.setOnClickListener {
                    // Reads layoutPosition at click time, so the item matches the row as it is
                    // laid out now.
                    val item = items[layoutPosition]
                    listener?.onStatementSelected(item)
                }

                AppUtils.setAccessibilityButtonRole(itemView)

                dateRangeView = itemView.findViewById(R.id.statementDateRange)
                dotView = itemView.findViewById(R.id.cit_dot)
                containerView = itemView.findViewById(R.id.cit_container)
                changeInTermsView = itemView.findViewById(R.id.change_in_terms)

                // Text and colours are set once per holder from the values applyStyle stored. A
                // later applyStyle call does not reach holders already created.
                changeInTermsView.text = changeInTerms

                dateRangeView.setTextColor(primaryColor)
                changeInTermsView.setTextColor(secondaryColor)
                dotView.setColorFilter(primaryColor)
            }

            fun bind(item: BillingCycle?) {
                dateRangeView.text = item?.label
                // The change-in-terms block shows only for a non-null item flagged changeInTerms.
                if (item != null && item.changeInTerms) {
                    containerView.visibility = View.VISIBLE
                } else {
                    containerView.visibility = View.GONE
                }
            }
        }
    }
}
