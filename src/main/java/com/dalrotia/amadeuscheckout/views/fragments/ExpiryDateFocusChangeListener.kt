/*
 * Opens the expiry date picker dialog each time the expiry field gains focus, seeded with the
 * month and year already typed. The dialog is stored on the fragment and reports to an
 * ExpiryDatePickerResultListener, which uses this listener's fragment and cvvEditText.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import android.view.View
import android.view.Window
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.util.TextBoundView
import com.dalrotia.amadeuscheckout.views.dialog.ExpiryDatePicker
import com.google.android.material.textfield.TextInputLayout

internal class ExpiryDateFocusChangeListener(val fragment: CreditCardFormFragment, val cvvEditText: TextBoundView) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val expiryDateEditText = fragment.requireView().findViewById<TextInputLayout>(R.id.expiry_date).editText
            var dateMonth: Int? = null
            var dateYear: Int? = null
            // Text of at least five characters is read as MM/YY: characters 0-1 give the month and
            // 3-4 the year, so "07/29" gives 7 and 29; shorter text leaves both null.
            if (expiryDateEditText?.text != null && expiryDateEditText.text!!.length >= 5) {
                val text = expiryDateEditText.text!!
                dateMonth = text.subSequence(0, 2).toString().toInt()
                dateYear = text.subSequence(3, 5).toString().toInt()
            }
            fragment.expiryDatePicker = ExpiryDatePicker(fragment.activity!!, dateMonth, dateYear)
            fragment.expiryDatePicker!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            fragment.expiryDatePicker!!.setDatePickerResult(ExpiryDatePickerResultListener(this))
            fragment.expiryDatePicker!!.show()
            fragment.expiryDatePicker!!.setCanceledOnTouchOutside(false)
        }
    }
}
