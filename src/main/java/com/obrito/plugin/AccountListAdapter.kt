/*
 * Feeds a RecyclerView with credit account rows, where each Item is built from a CreditAccount.
 * setItems replaces the backing list, and the other three overrides read from it. Every holder is
 * created as an AccountSelectViewHolder, styled once when it is created, and bound by position
 * with the shared listener. setItems sends no change notification, so the list on screen refreshes
 * only when something else notifies the adapter.
 */
package com.obrito.plugin

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obrito.plugin.model.CreditAccount

internal class AccountListAdapter(
    private val listener: ItemListener,
    private val styleService: StyleService
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    data class Item(
            val imageUrl: String,
            val title: String,
            val balance: String,
            val last4: String,
            val creditAccount: CreditAccount) {
        /**
         * Derives the row text from the account, so a display name "Gold" with last four "1234"
         * gives the title "Gold (x1234)".
         */
        constructor(account: CreditAccount) : this(
                account.cardArtUrl,
                String.format("%s (x%s)", account.cardDisplayName, account.accountLastFour),
                AppUtils.formatCurrencyFromString(account.currentBalance),
                account.accountLastFour,
                account)
    }

    private val items = mutableListOf<Item>()

    interface ItemListener {
        fun onItemClick(item: Item)
    }

    fun setItems(items: List<Item>) {
        this.items.clear()
        this.items.addAll(items)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is left unbound.
        if (holder is AccountSelectViewHolder) {
            holder.bindItem(items[position], listener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = AccountSelectViewHolder.Factory.create(parent)
        // Styling is done here rather than in onBindViewHolder, so each recycled holder is styled
        // once.
        holder.bind(styleService)
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
