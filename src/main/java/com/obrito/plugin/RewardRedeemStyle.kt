package com.obrito.plugin

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton

/**
 * The styles of a rewards redeem confirmation ([RewardRedeemConfirmView]): a title, the amount
 * with its label, three footnotes and the confirm / cancel buttons, each read from [section] of
 * the config under [root].
 */
open class RewardRedeemStyle(
    val baseStyle: StyleService,
    private val root: String,
    private val section: String
) {
    val styler: PaletteStyler = baseStyle.palette

    val cardTitle = Item(ref("cardTitle"))
    val amountLabel = Item(ref("amountLabel"))
    val amountValue = Item(ref("amountValue"))
    val footnote1 = Item(ref("disclaimer1"))
    val footnote2 = Item(ref("disclaimer2"))
    val footnote3 = Item(ref("disclaimer3"))
    val primaryButton = Item(ref("confirmButton"))
    val secondaryButton = Item(ref("cancelButton"))

    private fun ref(key: String): FormRef = baseStyle.getRef(root, section, key)

    /**
     * One styled entry: its text goes on text views, and the palette colours the views.
     */
    inner class Item(val ref: FormRef) {

        /** Text and description from the config, coloured for the card surface. */
        fun applyTextStyle(view: TextView) {
            ref.setTextAndDescription(view)
            styler.styleOnSurfaceText(view)
        }

        /** Text and description only. */
        fun setTextOn(view: TextView) {
            ref.setTextAndDescription(view)
        }

        /**
         * Colours a view with the accent: a button gets its text and the accent background, a
         * text view the accent as its text colour, any other view (a divider) the accent background.
         */
        fun applyColor(view: View) {
            when (view) {
                is AppCompatButton -> {
                    ref.setTextAndDescription(view)
                    if (this === secondaryButton) styler.styleSecondaryButton(view) else styler.stylePrimaryButton(view)
                }
                is TextView -> view.setTextColor(styler.accentColor())
                else -> styler.setAccentBackground(view)
            }
        }
    }
}

/**
 * The statement credit (shop with points) redeem confirmation.
 */
class RewardRedeemConfirmStyle(styleService: StyleService) :
    RewardRedeemStyle(styleService, "shopPoints", "redeemConfirmation")
