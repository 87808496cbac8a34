package com.obrito.plugin

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.obrito.plugin.model.UserProfile

/**
 * State picker of the address form: a label over a spinner of the US state and territory codes.
 * The selected code is what the profile stores.
 */
class StateAdapterLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val label = TextView(context)
    private val spinner = Spinner(context, Spinner.MODE_DROPDOWN)
    private var onItemSelected: (() -> Unit)? = null
    private var ready = false

    init {
        orientation = VERTICAL
        addView(label)
        addView(spinner)
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, STATES)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The selection made by setup is not a user choice.
                if (ready) onItemSelected?.invoke()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /**
     * Selects the profile's state; an unknown or empty one leaves the first entry selected.
     */
    fun setup(styleService: StyleService, profile: UserProfile) {
        label.text = styleService.getRef("profile", "address", "statePlaceholder").value
        label.setTextColor(styleService.getPalette().onBackgroundColor())
        label.alpha = 0.6f
        val index = STATES.indexOf(profile.state.uppercase())
        spinner.setSelection(if (index >= 0) index else 0, false)
        post { ready = true }
    }

    fun getSelectedState(): String? = spinner.selectedItem as String?

    fun setOnItemSelectedCallback(callback: () -> Unit) {
        onItemSelected = callback
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        spinner.isEnabled = enabled
    }

    companion object {
        val STATES = listOf(
            "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN",
            "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH",
            "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
            "VT", "VA", "WA", "WV", "WI", "WY", "AS", "GU", "MP", "PR", "VI"
        )
    }
}
