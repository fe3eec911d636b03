/*
 * Writes the date chosen in the expiry picker into the expiry field and then moves focus to the
 * CVV field.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.util.Log
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.views.dialog.ExpiryDatePicker
import com.google.android.material.textfield.TextInputLayout

internal class ExpiryDatePickerResultListener(private val owner: ExpiryDateFocusChangeListener) : ExpiryDatePicker.DatePickerResult {
    override fun datePickerResult(month: Int, year: Int) {
        Log.d(owner.fragment.TAG,"Selected values $month and $year")
        val expiryDateLayout = owner.fragment.requireView().findViewById<TextInputLayout>(R.id.expiry_date)
        expiryDateLayout.editText!!.setText(
            (if (month < 10) "0$month" else month).toString() + '/' + year % 100)
        close()
    }

    override fun close() {
        owner.fragment.focusAndShowSoftKeyboard(owner.cvvEditText)
    }
}
