/*
 * Inflates the activation layout into a full-size scroll view, then wires the activate button's
 * click handler and a text watcher on the CVV field. Styling is a separate step: applyViewStyle
 * must be called with an ActivationCardStrings, and styleCvvInput in particular is what creates
 * the field's validator, length limit and error routing. After that, each text change recomputes
 * whether the button is enabled, a click hands the raw CVV text to the listener, and validator
 * failures reach the listener through notifyError.
 */
package com.obrito.plugin

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.obrito.plugin.widget.edittext.FieldValidator
import com.obrito.plugin.widget.edittext.SyfEditText

/** Card activation view: a CVV entry field and an activate button. The entered CVV and any
 * validation error are handed to [listener]. */
internal open class CardActivationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /** Receives the entered CVV or a validation error. */
    interface CardActivationListener {
        /**
         * The view's own click handler passes only cvv, so currentCvv arrives as null unless a
         * subclass overrides onActivateClicked.
         */
        fun activateCard(cvv: String, currentCvv: String? = null)
        fun onError(error: String)
    }

    /**
     * Both callbacks go through safe calls, so with no listener set, clicks and validation errors
     * are dropped without any effect.
     */
    var listener: CardActivationListener? = null

    val tvTitle: TextView
    val tvDescription: TextView
    val cvvInput: SyfEditText
    val activateButton: AppCompatButton

    /**
     * Runs after each change to the field's text, so the button keeps tracking the validity of the
     * current input.
     */
    val textWatcher: TextWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            refreshActivateState()
        }
    }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Stretches the inflated content to the scroll view's full height when it is shorter than
        // the screen.
        isFillViewport = true
        // attachToRoot is true, so the inflated views become children of this ScrollView and the
        // findViewById calls below can find them; a ScrollView accepts only one direct child, so
        // the layout needs a single root.
        LayoutInflater.from(context).inflate(R.layout.sypi_card_activation, this, true)

        tvTitle = findViewById(R.id.title)
        tvDescription = findViewById(R.id.description)
        cvvInput = findViewById(R.id.cvvInput)
        activateButton = findViewById(R.id.activateButton)

        activateButton.setOnClickListener { onActivateClicked(it) }
        // The button's enabled state is not computed here; it keeps the layout's value until the
        // first text change or a setActivateEnabled call.
        cvvInput.addTextWatcher(textWatcher)
    }

    /** The product name replaces the ref's key in both the text and the content description. */
    fun styleTitle(viewStyle: ActivationCardStrings) {
        val ref = viewStyle.header
        // String.replace swaps every occurrence: with value "Activate KEY card", key "KEY" and
        // productName "Gold", the title reads "Activate Gold card"; if the key is absent, the text
        // is shown unchanged.
        tvTitle.text = ref.value.replace(ref.key, viewStyle.productName)
        tvTitle.contentDescription = ref.accessibilityLabel.replace(ref.key, viewStyle.productName)
        viewStyle.settings.styleOnBackgroundText(tvTitle)
    }

    fun styleDescription(viewStyle: ActivationCardStrings) {
        val ref = viewStyle.subtitle
        tvDescription.text = ref.value.replace(ref.key, viewStyle.productName)
        tvDescription.contentDescription = ref.accessibilityLabel.replace(ref.key, viewStyle.productName)
        viewStyle.settings.styleOnBackgroundText(tvDescription)
        // This fixed 60% opacity dims the description relative to the title regardless of the
        // style sheet.
        tvDescription.alpha = 0.6f
    }

    fun styleCvvInput(viewStyle: ActivationCardStrings) {
        viewStyle.textFieldPlaceholder.applyEditStyle(cvvInput)
        cvvInput.setInputLength(viewStyle.cvvMaxCharacters)
        // The help text, error message and regex all come from the style, and the field has no
        // validator until this call runs, so notifyError cannot be reached before styling.
        val validator = cvvInput.createValidator(
            viewStyle.textFieldHelpText.value,
            viewStyle.cvvError.value,
            viewStyle.cvvRegex
        )
        validator.setOnValidateListener(object : FieldValidator.OnValidateListener {
            override fun onValidationFailed(error: String) {
                notifyError(error)
            }
        })
        // Tints the end icon with the same on-background color used for the title and description
        // text.
        cvvInput.setEndIconTintList(ColorStateList.valueOf(viewStyle.settings.onBackgroundColor()))
    }

    fun applyButtonStyle(viewStyle: ActivationCardStrings) {
        viewStyle.button.applyButtonTertiary(activateButton)
    }

    /**
     * Open so subclasses can add steps; until it runs, the field has neither a style-driven length
     * limit nor a validator.
     */
    open fun applyViewStyle(viewStyle: ActivationCardStrings) {
        styleTitle(viewStyle)
        styleDescription(viewStyle)
        styleCvvInput(viewStyle)
        applyButtonStyle(viewStyle)
    }

    /** Enables the activate button only when the CVV is valid. */
    open fun refreshActivateState() {
        // Overwrites any value set earlier through setActivateEnabled.
        activateButton.isEnabled = cvvInput.isValid()
    }

    open fun onActivateClicked(view: View) {
        // Hand the entered CVV to the listener.
        listener?.activateCard(cvvInput.getTextAsString())
    }

    /**
     * Shows the message on the field only and does not notify the listener; notifyError does the
     * opposite.
     */
    fun showError(msg: String) {
        cvvInput.setError(msg)
    }

    fun notifyError(error: String) {
        listener?.onError(error)
    }

    /**
     * The next text change recomputes the state and replaces this value.
     */
    fun setActivateEnabled(enabled: Boolean) {
        activateButton.isEnabled = enabled
    }
}
