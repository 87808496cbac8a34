/*
 * Base scroll view for reward-style screens. Its init inflates a shared layout into itself and
 * looks up the header, the floating card, the backgrounds, the divider and the two buttons. Button
 * clicks are passed to the optional ButtonListener, which receives the button field rather than
 * the clicked view. Subclasses add body views to the floating card with addContent, theme the
 * parts through applyStyle's palette, and control the header text and the secondary button's
 * visibility.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat

/**
 * A base class for a scroll view with a header, floating content
 * and two buttons.
 */
abstract class RewardView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

  val headerLayout: LinearLayout
  val moreContentLayout: LinearLayout
  val headerText : TextView
  val floatingContentLayout: CardView
  val topBackground: View
  val bottomBackground : View
  val rewardDivider: View
  val primaryButton : AppCompatButton
  val secondaryButton : AppCompatButton

  /**
   * The view fills its parent, and isFillViewport stretches the child to the viewport height when
   * the content is shorter than the screen.
   */
  init {
    layoutParams = FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT
    )
    isFillViewport = true

    // With attachToRoot set to true, the layout is added under this view and this view is
    // returned, so the lookups below search the inflated children.
    val view = LayoutInflater.from(context)
        .inflate(R.layout.sypi_base_reward_view, this, true)

    headerLayout = view.findViewById(R.id.headerLayout)
    moreContentLayout = view.findViewById(R.id.moreContentLayout)
    headerText = view.findViewById(R.id.headerText)
    floatingContentLayout = view.findViewById(R.id.floatingContentLayout)
    topBackground = view.findViewById(R.id.topBackground)
    bottomBackground = view.findViewById(R.id.bottomBackground)
    rewardDivider = view.findViewById(R.id.rewardDivider)
    // Click handlers are set before listener is assigned, but they read listener only at click
    // time; with a null listener a click does nothing.
    primaryButton = view.findViewById<AppCompatButton>(R.id.primaryButton).apply {
      setOnClickListener { handlePrimaryClick(it) }
    }
    secondaryButton = view.findViewById<AppCompatButton>(R.id.secondaryButton)
        .apply {
      setOnClickListener { handleSecondaryClick(it) }
    }
  }

  private fun handlePrimaryClick(v:View) {
    listener?.onPrimaryClick(primaryButton)
  }

  private fun handleSecondaryClick(v:View) {
    listener?.onSecondaryClick(secondaryButton)
  }

  /**
   * Its initializer runs after the init block, but only the click handlers read it, so the order
   * is harmless.
   */
  var listener: ButtonListener? = null

  fun addContent(contentView: View) {
    floatingContentLayout.addView(contentView)
  }

  /**
   * The header text and its compound drawable tint both use the on-primary color over the
   * primary-colored header. The top background uses the primary color, and the bottom background
   * uses the page color.
   */
  open fun applyStyle(styles: StyleService) {
    val palette = styles.palette
    palette.setPageBackground(this)
    palette.setPrimaryColorBackground(headerLayout)
    palette.styleOnPrimaryText(headerText)
    palette.setSurfaceBackground(floatingContentLayout)
    palette.stylePrimaryButton(primaryButton)
    palette.styleSecondaryButton(secondaryButton)
    palette.setPrimaryColorBackground(topBackground)
    palette.setPageBackground(bottomBackground)
    TextViewCompat.setCompoundDrawableTintList(
      headerText, ColorStateList.valueOf(palette.onPrimaryColor())
    )
  }

  /**
   * Immediately sets the header text of the form
   * @param text the text to show or an empty string if the header should be hidden
   */
  fun setHeaderText(text: String, contentDescription: String) {
    // Example: setHeaderText("", d) hides the header and leaves its old text and description in
    // place; any nonempty text sets both and shows the header.
    if (!TextUtils.isEmpty(text)) {
      headerText.text = text
      headerText.contentDescription = contentDescription
      headerText.visibility = View.VISIBLE
    } else
      headerText.visibility = View.GONE
  }

  /**
   * Creates a footnote text view.
   */
  fun createFootnoteView(): TextView {
    // The view is returned without being attached, so the caller must add it somewhere, for
    // example through addContent.
    return TextView(context).apply {
      layoutParams = FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT
      )
      setPadding(0, 0, 0, WebViewUtils.dpToPixels(12.0f).toInt())
      TextViewCompat.setTextAppearance(this, R.style.sypi_footnote)
    }
  }

  /**
   * Causes the secondary button to be visible on the bottom of the form.
   * @param isVisible true to show the secondary button, else false to hide
   */
  fun setSecondaryVisible(isVisible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden button takes up no layout space.
    secondaryButton.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  interface ButtonListener {
    fun onPrimaryClick(button:View)
    fun onSecondaryClick(button:View)
  }
}
