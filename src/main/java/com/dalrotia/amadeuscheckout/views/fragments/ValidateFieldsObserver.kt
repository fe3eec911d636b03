/*
 * Forces validation of the four card form fields whenever the observed flag turns true, so their
 * errors appear together, in the order CVV, expiry date, name, card number.
 */
package com.dalrotia.amadeuscheckout.views.fragments

import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.datamodel.CreditCardPaymentMethodData
import com.dalrotia.amadeuscheckout.util.TextBoundView

internal class ValidateFieldsObserver(private val cvvEditText: TextBoundView,
                                      private val expiryDateEditText: TextBoundView,
                                      private val nameEditText: TextBoundView,
                                      private val ccNumberEditText: TextBoundView,
                                      private val cardViewModelData: CreditCardPaymentMethodData):
    Observer<Boolean> {

    override fun onChanged(showErrors: Boolean) {
        // Only true revalidates, so all four fields show their errors; false does nothing.
        if (showErrors) {
            // Each of the first three fields validates its own current text converted to a String.
            cvvEditText.validate(cvvEditText.text.toString())
            expiryDateEditText.validate(expiryDateEditText.text.toString())
            nameEditText.validate(nameEditText.text.toString())
            // The card number is validated against cardViewModelData.creditCardNumber, not against
            // the field's text as the other three are.
            ccNumberEditText.validate(cardViewModelData.creditCardNumber)
        }
    }
}
