/*
 * A horizontal label-and-value row that inflates its layout and binds both text views from init,
 * so the views are ready right after construction. Styling gives both texts the palette's
 * on-surface style and dims the value. applyStyleWithRef applies that style first and then lets
 * the form reference set the label. The setters write the same string to the text and the content
 * description, so screen readers announce what is shown.
 */
package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

/**
* Two-column Key-Value like view
*/
class PairedTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    // ── Child views ─────────────────────────────────────────────────────────

    lateinit var tvLabel: TextView
    lateinit var tvValue: TextView

    // ── Constructor ─────────────────────────────────────────────────────────

    init {
        inflateViews()
    }

    // ── Styling ─────────────────────────────────────────────────────────────

    fun applyStyle(ss: StyleService) {
        val styler = ss.getPalette()
        styler.styleOnSurfaceText(tvLabel)
        styler.styleOnSurfaceText(tvValue)
        // The value is drawn at 60% opacity, so it reads as less prominent than the label.
        tvValue.alpha = 0.6f
    }

    fun applyStyleWithRef(ss: StyleService, ref: FormRef) {
        applyStyle(ss)
        // This runs after styling, so the reference sets the label's text and description on a
        // view that is already styled.
        ref.setTextAndDescription(tvLabel)
    }

    // ── Public API ──────────────────────────────────────────────────────────

    fun setLabel(label: String) {
        tvLabel.text = label
        // The description is kept equal to the visible label.
        tvLabel.contentDescription = label
    }

    fun setValue(value: String) {
        tvValue.text = value
        tvValue.contentDescription = value
    }

    // ── Internal ────────────────────────────────────────────────────────────

    fun inflateViews() {
        // Inflation attaches the children to this layout, which the lookups below depend on.
        LayoutInflater.from(context)
            .inflate(R.layout.sypi_paired_text_view, this, true)
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        // A horizontal orientation puts the label and the value side by side.
        orientation = HORIZONTAL

        tvLabel = findViewById(R.id.tvLabel)
        tvValue = findViewById(R.id.tvValue)
    }
}
