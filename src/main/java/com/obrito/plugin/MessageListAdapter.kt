/*
 * Extends the transaction list adapter with a trailing message row. appendItems replaces the items
 * and adds a MessageItem marker at the end of any non-empty list. getItemViewType maps that marker
 * to TYPE_MESSAGE, and onCreateViewHolder inflates it as a message holder that styles itself once.
 * All other positions fall through to the base adapter.
 */
package com.obrito.plugin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

internal class MessageListAdapter : TransactionListAdapter() {

    internal class MessageItem : PluginMarker

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The message holder is styled once at creation, because its text comes from the style
        // service and not from the item.
        if (viewType == TYPE_MESSAGE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.sypi_item_message, parent, false)
            return MessageViewHolder(view).apply {
                applyStyle(styleService)
            }
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is MessageItem) {
            return TYPE_MESSAGE
        }
        return super.getItemViewType(position)
    }

    /**
     * Replaces the current items instead of extending them. The insert notice covers the whole new
     * size; for example, 5 transactions plus the marker gives 6 inserted at position 0.
     */
    override fun appendItems(list: List<Any>) {
        this.items.clear()
        this.items.addAll(list)
        appendEndMarker(this.items)
        notifyItemRangeInserted(0, this.items.size)
    }

    fun appendEndMarker(list: MutableList<Any>): MutableList<Any> {
        // An empty list stays empty, so no message row is shown when there are no items.
        if (list.isNotEmpty()) {
            list.add(MessageItem())
        }
        return list
    }

    internal inner class MessageViewHolder(view: View) : BaseViewHolder(view) {

        private val messageText: TextView = itemView.findViewById(R.id.item_message)

        // The message text comes from the style, so nothing is bound per item.
        override fun bind(viewModel: PluginMarker, position: Int) {
        }

        override fun applyStyle(ss: StyleService) {
            ss.getRef("activity", "maxTransactionsMessage").applyText(messageText)
            messageText.alpha = 0.6f
            hideIfEmpty()

        }

        /**
         * When the style provides no text, the row is hidden and its padding is zeroed so it takes
         * up no space.
         */
        fun hideIfEmpty(){
            if (messageText.text.isNullOrBlank()) {
                itemView.visibility = View.GONE
                itemView.setPadding(0, 0, 0, 0)
            }
        }

    }

    companion object {
        private const val TYPE_MESSAGE = 2
    }
}
