/*
 * Builds a scrollable credit-limit result screen that inflates a shared layout into itself, finds
 * its child views and adds the account row to the limit layout. It does all of this during
 * construction, before any data is shown. applyStyle then colours those children from the style
 * service's palette, and subclasses fill in the data through bindStyle. The order of construction
 * matters: the layout must be inflated before any child view is looked up.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView

/**
 * Base view for displaying a credit limit result.
 */
abstract class BaseLimitView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet?,
                                                       defStyleAttr: Int = 0)
  : NestedScrollView(context, attrs, defStyleAttr) {

  /**
   * This is created before the init block runs because it is declared above it, so it already
   * exists when init adds it to the limit layout.
   */
  val accountInfoView = PairedTextView(this.context)
  val tvHeader: TextView
  val tvMessage: TextView
  val tvSecMessage: TextView
  val imgCardArt: ImageView
  val cardBg: ViewGroup
  val creditLimitLayout: LinearLayout
  val tvDescription: TextView
  val btnDone: AppCompatButton

  var control: CreditLimitResultScreen? = null

  /**
   * The primary constructor and init run first, so control is still null during inflation and is
   * only set afterwards.
   */
  constructor(context: Context, control: CreditLimitResultScreen): this(context, null) {
    this.control = control
  }

  init {
    // This must come first, because the findViewById calls below find nothing until the layout has
    // been inflated into this view.
    this.inflateLayout()
    imgCardArt = findViewById(R.id.cardArt)
    cardBg = findViewById(R.id.cardBg)
    tvHeader = findViewById(R.id.header)
    tvMessage = findViewById(R.id.message)
    tvSecMessage = findViewById(R.id.secondaryMessage)
    creditLimitLayout = findViewById(R.id.creditLimitLayout)
    tvDescription = findViewById(R.id.description)
    btnDone = findViewById(R.id.done)

    addPairedTextView(accountInfoView)
  }

  /* Adds another paired text row to the credit limit layout */
  fun addPairedTextView(pairedTextView: PairedTextView) {
    // Rows appear in the order they are added, so the account row from init is always the first
    // row.
    creditLimitLayout.addView(pairedTextView)
  }

  open fun applyStyle(ss: StyleService) {
    accountInfoView.applyStyleWithRef(ss, ss.getRef("creditLimit", "account"))
    // Gives the account row's label and value fixed resource ids after the referenced style has
    // been applied.
    accountInfoView.tvLabel.id = R.id.tvAccountLabel
    accountInfoView.tvValue.id = R.id.tvAccountValue

    ss.getPalette().apply {
      this.setPageBackground(this@BaseLimitView)
      setSurfaceBackground(cardBg)
      ImageViewCompat.setImageTintList(imgCardArt, ColorStateList.valueOf(primaryColor()))
      styleOnSurfaceText(tvHeader)
      styleOnSurfaceText(tvMessage)
      styleOnSurfaceText(tvSecMessage)
      styleOnSurfaceText(tvDescription)
      styleSecondaryButton(btnDone)
      // The safe call skips tinting when the layout has no divider drawable.
      creditLimitLayout.dividerDrawable?.setTint(quaternaryColor())
    }

    tvDescription.alpha = 0.6f
  }

  abstract fun bindStyle(ss: StyleService, limit: CreditLimitModel)

  fun inflateLayout() {
    // With attachToRoot set to true, the inflated views become direct children of this scroll
    // view.
    LayoutInflater.from(context).inflate(R.layout.sypi_credit_limit_result_view, this, true)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT)
    // Stretches the content to at least the viewport height when it is shorter than the screen.
    isFillViewport = true
  }
}
