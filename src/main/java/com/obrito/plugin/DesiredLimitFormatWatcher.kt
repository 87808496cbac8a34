/*
 * Text watcher that rewrites the field with the whole-dollar format of its parsed digits, puts the
 * cursor at the end, then passes the number to the callback.
 */
package com.obrito.plugin

import android.text.Editable
import com.obrito.plugin.widget.edittext.SyfEditText

internal class DesiredLimitFormatWatcher(private val text: SyfEditText,
                                         private val function: (Int) -> Unit): SimpleTextWatcher(){
        override fun afterTextChanged(editable: Editable?){
            // The watcher is detached while rewriting so that setText cannot re-enter this method.
            text.removeTextWatcher(this)
            val cents = editable?.toString()?.let(AppUtils::parseDigits) ?: 0
            val fmt = AppUtils.formatWholeDollars(cents)
            text.setText(fmt)
            if (!text.text.isNullOrEmpty()) {
                text.setSelection(fmt.length)
            }
            text.addTextWatcher(this)

            function(cents)
        }
    }
