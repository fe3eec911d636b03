/*
 * Validates a card number and reports a Validity to the observer. Short input, or a fixed vendor
 * list with no vendor selected, is checked at once against the selected vendor. Longer input first
 * goes through a BIN lookup on the view model, and the static checks then run against whichever
 * vendor is selected when the result arrives.
 */
package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.datamodel.CardVendorData
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel

internal open class CCNumValidator(private val checkoutViewModel: CheckoutViewModel): Validator {

    private fun luhnCheck(number: String): Boolean {

        val number = number.trim().reversed()
        // Counted from the right, characters at even indices are added as they are. Characters at
        // odd indices are doubled and their digits summed, so 7 becomes 14, which gives 5.
        val oddCC = number.filterIndexed { index, _ -> index % 2 == 0 }

        // Example with 79927398713: reversed it is 31789372997. The digits at positions 0, 2, 4
        // and so on sum to 42. The digits at positions 1, 3 and so on, doubled and digit-summed,
        // give 28. The total of 70 passes.
        var sum = 0
        oddCC.forEach { sum += (it - '0') }

        val evenCC = number.filterIndexed { index, _ -> index % 2 == 1 }

        sum += evenCC.map { (it - '0') * 2 }.map { (it % 10) + (it / 10) }.sum()

        return sum % 10 == 0

    }

    private fun staticCheck(value: String, data: CardVendorData?): Validity {

        val validity = Validity()

        if(value.isEmpty()){
            validity.errorMessage = R.string.am_error_field_mandatory
            validity.isValid = false
            return validity
        }

        if(data == null) {
            validity.errorMessage = R.string.am_error_field_bin
            validity.isValid = false
            return validity
        }

        // The number passes with at least 8 digits if the vendor uses no Luhn check, or with at
        // least 12 digits if it passes Luhn. In that case the Validity is returned as created.
        // Shorter Luhn vendor numbers get the Luhn error.
        if ((value.length >= 8 && !data.hasLuhn())
            || (value.length >= 12 && luhnCheck(value))) {
            return validity
        }

        validity.errorMessage = R.string.am_error_field_luhn
        validity.isValid = false
        return validity

    }

    override fun isValid(value: String, owner : LifecycleOwner, observer: Observer<Validity>) {

        var cardInfo = checkoutViewModel.selectedVendor

        // Fewer than 6 characters cannot be looked up by BIN, and without dynamic vendors a
        // missing vendor cannot be fixed by a lookup.
        if(value.length < 6 || (!checkoutViewModel.dynamicVendor && cardInfo == null)) {
            observer.onChanged(staticCheck(value, cardInfo))
            return
        }

        // Each call adds a new observer on the LiveData returned for this value, and the observer
        // may receive several results.
        checkoutViewModel.bin(value).observe(owner) {
            //avert going ongoing
            if(it.onGoing){
                observer.onChanged(it)
                return@observe
            }

            //if we have a response from server but error, we may fail even static check
            if(!it.isValid){
                it.errorMessage = R.string.am_error_field_bin
                observer.onChanged(it)
                return@observe
            }

            // The vendor is read again here, so the check uses the vendor current when the lookup
            // finished.
            cardInfo = checkoutViewModel.selectedVendor
            observer.onChanged(staticCheck(value, cardInfo))

        }

    }

}
