/*
 * Shows one TutorialPageView per StyledPanel in a ViewPager, and setItems replaces the list and
 * notifies the pager. instantiateItem builds and attaches a new page each time and returns the
 * view itself as the page key. That is why isViewFromObject compares identity and destroyItem
 * casts the key back to a View.
 */
package com.obrito.plugin

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager adapter that creates a page view for each panel
 */
internal class CardPagerAdapter : PagerAdapter() {
    private val items = mutableListOf<StyledPanel>()

    fun setItems(items: List<StyledPanel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun destroyItem(collection: ViewGroup, i: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun instantiateItem(collection: ViewGroup, i: Int): Any {
        val pageView = TutorialPageView(collection.context)
        // The tag is the position as text, for example "2".
        pageView.tag = i.toString()
        pageView.bindPage(items[i])
        collection.addView(pageView)
        return pageView
    }

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount() = items.size
}
