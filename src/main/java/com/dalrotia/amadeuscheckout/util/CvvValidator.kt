/*
 * Checks that a CVV length fits the selected vendor, and reports the result synchronously.
 */
package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel

internal class CvvValidator(private val checkoutViewModel: CheckoutViewModel): Validator {

    override fun isValid(value: String, owner : LifecycleOwner, observer: Observer<Validity>) {

        val validity = Validity()

        val accepted = if(checkoutViewModel.selectedVendor?.id == "amex") 4 else 3

        val max = checkoutViewModel.cvvMaxLength

        // Example: for a non-amex card with cvvMaxLength 4, "12" is too short, and since 3 is not
        // 4 the generic mandatory message is shown; with max 3 the CVV message with 3 is shown.
        if(accepted > value.length || max < value.length){
            validity.isValid = false
            if(accepted == checkoutViewModel.cvvMaxLength) {
                validity.errorMessage = R.string.am_error_field_cvv
                validity.errorMessageArgs = accepted
            } else
                validity.errorMessage = R.string.am_error_field_mandatory
        }

        observer.onChanged(validity)
    }

}
