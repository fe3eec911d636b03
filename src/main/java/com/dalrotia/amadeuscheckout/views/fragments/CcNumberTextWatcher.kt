/*
 * Watches the card number field and, after each edit, writes its current text back into it when
 * that text is non-empty.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.text.Editable
import android.text.TextWatcher
import com.dalrotia.amadeuscheckout.util.TextBoundView

class CcNumberTextWatcher(private val ccNumberEditText: TextBoundView) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Re-apply the current text to the view
        if(!ccNumberEditText.text.isNullOrEmpty()) {
            ccNumberEditText.setText(ccNumberEditText.text)
        }
    }
}
