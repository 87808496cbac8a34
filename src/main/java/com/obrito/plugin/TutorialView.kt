/*
 * A full-screen paging tutorial. A ViewPager shows the panels, dots mirror the current page, and a
 * continue button reports the page to the presenter. Page moves go to both the dots and the
 * presenter through onPageSelected, whether the user swipes or goToPage or goToNextPage is called.
 * The view only moves pages when asked, and leaves the decisions to the optional presenter.
 */
package com.obrito.plugin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.obrito.plugin.widget.DotsIndicator

/**
 * TutorialView is a view for paging through the tutorial.
 */
internal class TutorialView(context: Context) : ConstraintLayout(context) {

    /**
     * Stays null until setControl is called. Until then, page changes and continue taps reach no
     * presenter.
     */
    private var control: TutorialPresenter? = null

    private val dotsIndicator: DotsIndicator
    private val continueButton: AppCompatButton
    private val viewPager: ViewPager
    private val adapter = CardPagerAdapter()

    init {
        // Attaches to this layout, so the findViewById calls below can find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.sypi_tutorial_view, this, true)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        dotsIndicator = findViewById(R.id.dotsIndicator)
        continueButton = findViewById(R.id.btnContinue)
        viewPager = findViewById(R.id.viewPager)

        continueButton.setOnClickListener {
            onContinueClicked(it)
        }
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // The dots and the presenter are updated here, not in goToPage, so they follow swipes
            // as well.
            override fun onPageSelected(position: Int) {
                dotsIndicator.setPosition(position)
                control?.goToPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) = Unit
        })
    }

    /**
     * Sets the items and the dot count together so that each page has one dot.
     */
    fun setAdapterItems(items: List<StyledPanel>) {
        adapter.setItems(items)
        dotsIndicator.setCount(items.size)
    }

    fun setButtonText(text: String) {
        continueButton.text = text
    }

    fun applyStyle(ss: StyleService) {
        ss.getPalette().stylePrimaryButton(continueButton)
        dotsIndicator.setColor(ss.getPalette().primaryColor())
    }

    fun setControl(e: TutorialPresenter?) {
        control = e
    }

    /**
     * With 3 pages, position 2 is the last, so the call does nothing there instead of moving past
     * the end.
     */
    fun goToNextPage() {
        if (viewPager.currentItem != adapter.count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    fun goToPage(index: Int) {
        viewPager.currentItem = index
    }

    fun hideDotsIndicator() {
        dotsIndicator.visibility = GONE
    }

    /**
     * The button does not change the page itself. It passes the current index to the presenter,
     * which decides what happens next.
     */
    private fun onContinueClicked(v: View) {
        control?.advancePage(viewPager.currentItem)
    }
}
