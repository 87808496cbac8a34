package com.obrito.plugin.coreviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the section header of the first visible list row pinned at the top of a RecyclerView.
 * It sits over the list; as the list scrolls, the header of the section in view is inflated
 * (through [HeaderCallback.getHeaderLayoutId]) and bound, and the next section's header pushes it
 * up as it arrives.
 */
class StickyHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface HeaderCallback {
        fun getHeaderLayoutId(headerPosition: Int): Int
        fun findHeaderPosition(from: Int): Int
        fun isHeader(type: Int): Boolean
        fun bindHeader(view: View, position: Int)
    }

    private var listener: HeaderCallback? = null
    private var recyclerView: RecyclerView? = null
    private var headerView: View? = null
    private var headerLayoutId = 0
    private var boundPosition = -1
    private var drawHeader = true

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateHeader()
        }
    }

    fun setListener(callback: HeaderCallback?) {
        listener = callback
        boundPosition = -1
        updateHeader()
    }

    fun setRecyclerView(list: RecyclerView) {
        recyclerView?.removeOnScrollListener(scrollListener)
        recyclerView = list
        list.addOnScrollListener(scrollListener)
    }

    fun setDrawHeader(draw: Boolean) {
        drawHeader = draw
        headerView?.visibility = if (draw) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Rebinds the pinned header after the list content changed.
     */
    fun refresh() {
        boundPosition = -1
        updateHeader()
    }

    private fun updateHeader() {
        val callback = listener ?: return
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        val manager = list.layoutManager as? LinearLayoutManager
        val first = manager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        if (count == 0 || first == RecyclerView.NO_POSITION || first >= count) {
            headerView?.visibility = View.INVISIBLE
            return
        }

        val headerPosition = callback.findHeaderPosition(first)
        if (!callback.isHeader(headerPosition)) {
            headerView?.visibility = View.INVISIBLE
            return
        }

        val layoutId = callback.getHeaderLayoutId(headerPosition)
        var header = headerView
        if (header == null || layoutId != headerLayoutId) {
            removeAllViews()
            header = LayoutInflater.from(context).inflate(layoutId, this, false)
            addView(header)
            headerView = header
            headerLayoutId = layoutId
            boundPosition = -1
        }
        if (boundPosition != headerPosition) {
            callback.bindHeader(header!!, headerPosition)
            boundPosition = headerPosition
        }
        header!!.visibility = if (drawHeader) View.VISIBLE else View.INVISIBLE

        // The next section's header, once it reaches the pinned one, pushes it up.
        var offset = 0f
        val next = first + 1
        if (next < count && callback.isHeader(next)) {
            val nextView = manager?.findViewByPosition(next)
            if (nextView != null && nextView.top < header.height) {
                offset = (nextView.top - header.height).toFloat()
            }
        }
        header.translationY = offset
    }
}
