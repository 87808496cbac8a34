/*
 * Feeds a RecyclerView a mixed list of section headers, transactions and an optional trailing
 * loading row, and acts as the sticky-header callback for the same list. getItemViewType maps each
 * item to a header, transaction or progress type, and onCreateViewHolder builds the matching
 * holder and styles it once. After that, bind fills the holder for each position. The styleService
 * field has to be set before any view is created or any header is bound. Paging grows the list
 * through appendItems and toggles the spinner row with showLoading/hideLoading.
 */
package com.obrito.plugin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrito.plugin.coreviews.StickyHeaderView

internal open class TransactionListAdapter : RecyclerView.Adapter<TransactionListAdapter.BaseViewHolder>(), StickyHeaderView.HeaderCallback {
    /**
     * The list holds TransactionDisplayStatus headers, Transaction rows and at most one
     * LoadingItem, and every entry has to be a PluginMarker because onBindViewHolder casts to that
     * type.
     */
    val items = mutableListOf<Any>()
    lateinit var styleService: StyleService

    /**
     * This is true exactly while a LoadingItem sits at the end of items.
     */
    private var loadingVisible: Boolean = false
    private var listener: ItemClickListener? = null

    override fun getHeaderLayoutId(headerPosition: Int): Int = R.layout.sypi_activity_list_header

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position] as PluginMarker, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // The view types come from getItemViewType: 0 is a header, Int.MAX_VALUE is the progress
        // row, and any other value (in practice 1) is a transaction.
        val viewHolder = when (viewType) {
            0 -> {
                val listItem = inflater.inflate(R.layout.sypi_activity_list_header, parent, false)!!
                HeaderViewHolder(listItem)
            }
            Int.MAX_VALUE -> {
                val progressView = ProgressBar(inflater.context)
                // The ProgressBar is built in code rather than inflated, so it is tinted here to
                // match the surface colour.
                styleService.palette.tintIndeterminateOnSurface(progressView)
                ProgressViewHolder(progressView)
            }
            else -> {
                val listItem = inflater.inflate(R.layout.sypi_transaction_item_v2, parent, false)!!
                TransactionViewHolder(listItem)
            }
        }
        // Styling runs once per holder at creation, and TransactionViewHolder.bind depends on the
        // message that its applyStyle caches.
        viewHolder.applyStyle(styleService)
        return viewHolder
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when {
            items[position] is Transaction -> 1
            // Int.MAX_VALUE keeps the loading type clear of the header and transaction types.
            items[position] is LoadingItem -> Int.MAX_VALUE
            else -> 0
        }
    }

    /**
     * Walks backwards to the nearest header at or before from, falling back to 0 if none is found;
     * with items [H, T, T, H, T], from = 4 gives 3 and from = 2 gives 0.
     */
    override fun findHeaderPosition(from: Int): Int {
        var i = from

        do {
            if (isHeader(i)) {
                return i
            }
            i--
        } while (i >= 0)

        return 0
    }

    /**
     * The argument is used as a list index, not a view type.
     */
    override fun isHeader(type: Int): Boolean = items[type] is TransactionStatusMapping.TransactionDisplayStatus

    @Synchronized
    fun hideLoading() {
        if (loadingVisible) {
            // This relies on the loading row always being the last item, which is where
            // showLoading puts it.
            val loadIndex = items.size - 1
            items.removeAt(loadIndex)
            notifyItemRemoved(loadIndex)
            loadingVisible = false
        }
    }

    @Synchronized
    fun showLoading() {
        // The guard stops repeated calls from adding a second spinner row.
        if (!loadingVisible) {
            loadingVisible = true
            items.add(LoadingItem())
            notifyItemInserted(items.size - 1)
        }
    }

    /**
     * The sticky header view draws the pinned header into its own view here, so it is styled the
     * same way as HeaderViewHolder.
     */
    override fun bindHeader(view: View, position: Int) {
        val title = view.findViewById<TextView>(R.id.title)

        val item = items[position] as PluginMarker

        when (item) {
            is TransactionStatusMapping.TransactionDisplayStatus -> bindSectionTitle(item, title)
        }

        styleService.palette.setQuaternaryBackground(view)
        styleService.palette.setTextColorByKey(title, "onQuaternary")
    }

    fun bindSectionTitle(
        section: TransactionStatusMapping.TransactionDisplayStatus,
        titleView: TextView
    ) {
        styleService.getRef("activity", section.headerKey).setTextAndDescription(titleView)
    }

    fun setOnItemClickListener(l: ItemClickListener) {
        listener = l
    }

    /**
     * additions is read as the whole list so far, and only its tail beyond the current size is
     * appended; for example, with 10 current items and 15 additions, sublist(10, 15) is added and
     * 5 inserts are reported at position 10. A shorter list changes nothing.
     */
    @Synchronized
    open fun appendItems(additions: List<Any>) {
        val currentTransactions = items.size
        val requestSize = additions.size - currentTransactions

        if (additions.size >= currentTransactions) {

            val addedTransactions = additions.subList(currentTransactions, additions.size)

            items.addAll(addedTransactions)

            notifyItemRangeInserted(currentTransactions, requestSize)
        }
    }

    /**
     * This is a marker object only, and its type alone selects the progress row.
     */
    internal inner class LoadingItem : PluginMarker

    internal abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(viewModel: PluginMarker, position: Int)
        abstract fun applyStyle(styleService: StyleService)
    }

    internal inner class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        val titleView = view.findViewById<TextView>(R.id.title)
        val itemContainer = view

        override fun bind(viewModel: PluginMarker, position: Int) {
            when (viewModel) {
                is TransactionStatusMapping.TransactionDisplayStatus -> bindSectionTitle(viewModel, titleView)
            }

        }

        override fun applyStyle(styleService: StyleService) {
            val skinner =  styleService.palette

            skinner.setBackgroundColorByKey(itemContainer, "quaternary")
            skinner.setTextColorByKey(titleView, "onQuaternary")
        }
    }

    internal inner class TransactionViewHolder(view: View) : BaseViewHolder(view) {
        val icon: ImageView
        val descriptionText: TextView
        val dateText: TextView
        val amountText: TextView
        val statusContainer: LinearLayout
        val statusIcon: ImageView
        val statusText: TextView
        val recurringContainer: LinearLayout
        val recurringText: TextView
        val skuLine1: TextView
        val skuLine2: TextView
        val divider: View
        val caret: ImageView
        /**
         * This is filled in applyStyle, which onCreateViewHolder calls before any bind.
         */
        private lateinit var itemSummaryFullMessage : String

        init {

            icon = view.findViewById(R.id.ivIcon)
            descriptionText = view.findViewById(R.id.tvDescription)
            dateText = view.findViewById(R.id.tvDate)
            amountText = view.findViewById(R.id.tvAmount)
            statusContainer = view.findViewById(R.id.llStatusContainer)
            statusIcon = view.findViewById(R.id.ivStatusIcon)
            statusText = view.findViewById(R.id.tvStatusText)
            recurringContainer = view.findViewById(R.id.llRecurringChargeContainer)
            recurringText = view.findViewById(R.id.tvRecurringCharge)
            skuLine1 = view.findViewById(R.id.tvSkuDetails1)
            skuLine2 = view.findViewById(R.id.tvSkuDetails2)
            divider = view.findViewById(R.id.divider)
            caret = view.findViewById(R.id.caret)
        }

        override fun bind(viewModel: PluginMarker, position: Int) {
            val transaction = viewModel as Transaction

            icon.setImageResource(transaction.typeEnum.iconRes)

            descriptionText.text = transaction.description

            dateText.text = AppUtils.reformatDate(
                AppUtils.shortDateFormat,
                AppUtils.longDateFormat,
                transaction.effectiveDate
            )

            amountText.text = AppUtils.formatCentsAsCurrency(transaction.amount)

            statusIcon.setImageResource(transaction.statusEnum.iconRes)

            statusText.setText(transaction.statusEnum.labelRes)

            setRecurringVisible(transaction.recurringTransaction)

            // SKU lines appear only when the skuDetails config flag is on, the details are
            // non-empty and they do not begin the no-item-summary message.
            if (styleService.configReader.getBoolean("skuDetails", false) && transaction.skuDetails.isNotEmpty()
                && !itemSummaryFullMessage.startsWith(transaction.skuDetails)) {

                // Lines that are a prefix of the no-item-summary message are dropped, and that
                // includes empty lines, since every string starts with "".
                val lines = transaction.skuDetails
                    .split("\n")
                    .filter { ! itemSummaryFullMessage.startsWith(it) }

                bindSkuLine(lines, skuLine1, 0)
                bindSkuLine(lines, skuLine2, 1)
            } else {
                skuLine1.visibility = View.GONE
                skuLine2.visibility = View.GONE
            }
            // The divider is hidden before a header, before the loading row and on the last row,
            // because only a following Transaction shows it.
            divider.visibility = if (hasTransactionAfter(position)) View.VISIBLE else View.GONE
            caret.visibility = View.VISIBLE

            // The listener is read when the click happens, so setting a new listener later also
            // affects rows that are already bound.
            itemView.setOnClickListener { listener?.onItemSelected(transaction) }
        }

        override fun applyStyle(styleService: StyleService) {
            val skinner = styleService.palette

            skinner.tintImage(icon, "primary")
            skinner.tintImage(caret, "primary")

            skinner.setPageBackground(itemView)

            skinner.styleOnBackgroundText(descriptionText)
            skinner.styleOnBackgroundText(dateText)
            skinner.styleOnBackgroundText(amountText)

            skinner.setBackgroundTint(statusContainer, "quaternary")
            skinner.setBackgroundTint(recurringContainer, "quaternary")
            skinner.tintImage(statusIcon, "primary")

            skinner.setTextColorByKey(statusText, "onQuaternary")
            // The reduced alpha is applied once here and not reset in bind.
            statusText.alpha = 0.6f

            skinner.setQuaternaryBackground(divider)
            itemSummaryFullMessage = styleService.getRef("activity", "transactionDetails", "noItemSummaryMessage").value
            styleService.getRef("activity", "transactionDetails", "recurringCharge").setTextAndDescription(recurringText)
        }

        /**
         * The bounds check avoids reading past the end of the list for the last row.
         */
        private fun hasTransactionAfter(position: Int) =
            if (items.size > position + 1)
                items[position + 1] is Transaction
            else
                false

        fun setRecurringVisible(recurringChargeVisible: Boolean) {
            if (recurringChargeVisible) {
                recurringContainer.visibility = View.VISIBLE
                recurringText.visibility = View.VISIBLE
            } else {

                recurringContainer.visibility = View.GONE
                recurringText.visibility = View.GONE
            }
        }

        /**
         * @param skuLines Sku details split in lines
         * @param skuLine View target
         * @param lineIndex Index of the sku line to be set
         */
        private fun bindSkuLine(skuLines: List<String>, skuLine: TextView, lineIndex: Int) {

            // This shows the line only if that index exists and the line has text; otherwise the
            // view is hidden so a recycled holder does not keep old text.
            if (skuLines.size >= lineIndex + 1 && skuLines[lineIndex].isNotEmpty()) {
                skuLine.text = skuLines[lineIndex]
                skuLine.visibility = View.VISIBLE
            } else {
                skuLine.visibility = View.GONE
            }
        }
    }

    internal inner class ProgressViewHolder(view: View) : BaseViewHolder(view) {
        init {
            // A ProgressBar made in code has no layout params, so it is set to fill the row width
            // and wrap its height.
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        /**
         * The spinner has no data to show.
         */
        override fun bind(viewModel: PluginMarker, position: Int) {
        }

        override fun applyStyle(styleService: StyleService) = Unit
    }

    internal interface ItemClickListener {
        fun onItemSelected(transaction: Transaction)
    }

    companion object
}
