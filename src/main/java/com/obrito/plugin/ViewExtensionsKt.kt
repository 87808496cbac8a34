/*
 * Extension helpers for views: finding toolbar children by type, shortcuts for margins and
 * drawable tints, force-dark setup for WebView, and formatting a colour int as hex.
 */
@file:JvmName("ViewExtensionsKt")

package com.obrito.plugin

import android.annotation.TargetApi
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar

/**
 * Scans only direct children and returns the first ActionMenuView, or null if there is none.
 */
fun Toolbar.findActionMenuView(): ActionMenuView? {
    for( i in 0 until childCount) {
        if (getChildAt(i) is ActionMenuView)
            return getChildAt(i) as ActionMenuView
    }
    return null
}

/**
 * Returns the first direct child that is an AppCompatImageButton, whichever button that happens to
 * be, or null.
 */
fun Toolbar.findNavigationButton(): AppCompatImageButton?  {
    for( i in 0 until childCount) {
        if (getChildAt(i) is AppCompatImageButton)
            return getChildAt(i) as AppCompatImageButton
    }
    return null
}

/**
 * Unchecked cast: it throws when layoutParams is null or not MarginLayoutParams.
 */
val View.marginParams: ViewGroup.MarginLayoutParams
    get() = layoutParams as ViewGroup.MarginLayoutParams

fun TextView.setDrawableTint(@ColorInt color: Int) {
    // Absolute and relative drawable arrays are joined, so a drawable present in both is tinted
    // twice. Empty slots are skipped.
    val drawables = compoundDrawables + compoundDrawablesRelative
    for (drawable in drawables) {
        drawable?.setTint(color)
    }
}

/**
 * A null argument keeps the current margin. For example, setMargins(top = 8) changes only
 * topMargin.
 */
fun View.setMargins(
    left: Int? = null,
    top: Int? = null,
    right: Int? = null,
    bottom: Int? = null
) {
    marginParams.apply {
        leftMargin = left ?: leftMargin
        topMargin = top ?: topMargin
        rightMargin = right ?: rightMargin
        bottomMargin = bottom ?: bottomMargin
    }
}

@TargetApi(Build.VERSION_CODES.KITKAT)
internal fun WebView.enableForceDark() {
    settings.apply {
        // API 33 and later use algorithmic darkening. API 29 to 32 turn force-dark on or off from
        // the current night-mode flag; earlier versions have no force-dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isAlgorithmicDarkeningAllowed = true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            forceDark = if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                WebSettings.FORCE_DARK_ON
            } else {
                WebSettings.FORCE_DARK_OFF
            }
        }
    }
}

/**
 * Masks off the alpha byte and prints the low 24 bits as six uppercase hex digits; 0xFF336699
 * gives "#336699".
 */
internal fun @receiver:ColorInt Int.toHexColor(): String  = String.format("#%06X", 0xFFFFFF and this)
