/*
 * Decides when the card number field shows its error as focus moves.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.view.View
import com.dalrotia.amadeuscheckout.util.TextBoundView

internal class CcNumberFocusChangeListener(private val ccNumberEditText: TextBoundView) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            // Focusing an empty field hides the error.
            if (ccNumberEditText.text.isNullOrEmpty()) {
                ccNumberEditText.displayError = false
                return
            }
        }
        if (!hasFocus && ccNumberEditText.isDirty &&ccNumberEditText.isTouched) {
            ccNumberEditText.displayError = true
            // Once leaving a dirty, touched field turns the error on, the listener detaches
            // itself, so later focus changes no longer hide it.
            ccNumberEditText.onFocusChangeListener = null
        }
    }
}
