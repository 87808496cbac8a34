package com.obrito.plugin

import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton

/**
 * Styles of the auto redeem unenrollment confirmation ([StyledContentView]), all under
 * "shopPoints" / "autoRedeemUnenrollment".
 */
class StyleHelper(val contentStyle: StyleService) {

    private val palette: PaletteStyler = contentStyle.palette

    val title = Ref(ref("title"))
    val primaryButton = Ref(ref("unenrollButton"))
    val secondaryButton = Ref(ref("cancelButton"))
    val footnoteLabel = Ref(ref("footnoteLabel"))
    val footnoteText = Ref(ref("footnoteText"))
    val footnoteStyle = Ref(ref("footnoteText"))

    fun toolbarTitle(): Ref = Ref(ref("screenTitle"))

    private fun ref(key: String): FormRef = contentStyle.getRef("shopPoints", "autoRedeemUnenrollment", key)

    /**
     * One configured text with the way it is shown.
     */
    inner class Ref(private val ref: FormRef) {
        val value: String get() = ref.value
        val accessibilityValue: String get() = ref.accessibilityLabel

        /** Text and description, coloured for the card surface. */
        fun applyStyleTo(view: TextView) {
            ref.setTextAndDescription(view)
            palette.styleOnSurfaceText(view)
        }

        /** Text and description; buttons get the primary or secondary button style. */
        fun applyTo(view: TextView) {
            ref.setTextAndDescription(view)
            if (view is AppCompatButton) {
                if (this === secondaryButton) palette.styleSecondaryButton(view) else palette.stylePrimaryButton(view)
            }
        }

        /** Colours a text already set (a footnote) for the page background. */
        fun bind(view: TextView) {
            palette.styleOnBackgroundText(view)
        }
    }
}
