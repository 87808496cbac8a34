/*
 * Builds and fills one row of an account-picker RecyclerView list. create inflates the row layout,
 * bind applies palette colors and the balance label text from a StyleService, and bindItem puts
 * one item's card art, title and balance into the row and sends taps to the listener. setCardArt
 * falls back to a bundled drawable when the item has no image URL.
 */
package com.obrito.plugin

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * The constructor is private, so rows are made only through Factory.create, which supplies the
 * inflated row layout.
 */
internal class AccountSelectViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.tvTitle)
    private val balanceLabelView: TextView = itemView.findViewById(R.id.tvBalanceLabel)
    private val balanceView: TextView = itemView.findViewById(R.id.tvBalance)
    private val cardImageView: ImageView = itemView.findViewById(R.id.ivCard)
    private val chevronView: ImageView = itemView.findViewById(R.id.ivIconNext)

    /**
     * Tints the chevron with the palette's primary color, sets the balance label from the
     * accountSelect/currentBalance ref, and applies the on-surface text style to the label,
     * balance and title views.
     */
    fun bind(service: StyleService) {
        val paletteProvider = service.getPalette()
        val balanceLabel = service.getRef("accountSelect", "currentBalance").value
        val chevronColor = ColorStateList.valueOf(
            paletteProvider.primaryColor()
        )
        ImageViewCompat.setImageTintList(chevronView, chevronColor)
        // setBalance only assigns text, so it serves the label view here as well as the balance
        // value in bindItem.
        setBalance(balanceLabelView, balanceLabel)
        paletteProvider.styleOnSurfaceText(balanceLabelView)
        paletteProvider.styleOnSurfaceText(balanceView)
        paletteProvider.styleOnSurfaceText(titleView)
    }

    fun bindItem(item: AccountListAdapter.Item, listener: AccountListAdapter.ItemListener) {
        setCardArt(cardImageView, item.imageUrl)
        setTitle(titleView, item.title)
        setBalance(balanceView, item.balance)
        // The click lambda captures this item, and each bindItem call replaces the listener, so a
        // recycled row reports its latest item.
        itemView.setOnClickListener { listener.onItemClick(item) }
    }

    fun setTitle(tvTitle: TextView, title: String?) {
        tvTitle.text = title
    }

    fun setBalance(tvBalance: TextView, balance: String?) {
        tvBalance.text = balance
    }

    fun setCardArt(ivCard: ImageView, url: String?) {
        // TextUtils.isEmpty is true for both null and "", so either one gets the fallback card art
        // without calling ImageLoader.
        if (TextUtils.isEmpty(url)) {
            ivCard.setImageResource(R.drawable.sypi_cardart_silver)
        } else {
            ImageLoader.loadWithPlaceholder(url, ivCard, R.drawable.sypi_cardart_silver)
        }
    }

    companion object Factory {
        fun create(parent: ViewGroup): AccountSelectViewHolder {
            return AccountSelectViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.sypi_account_select_item, parent, false
                )
            )
        }
    }
}
