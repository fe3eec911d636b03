/*
 * Checks a card number with the parent card-number validator and, when that result is final and
 * valid and the view model's calculateObFees flag is set, asks the view model for OB fees on the
 * number and passes that result to the caller instead. A fee result that is neither ongoing nor
 * valid is reported as an unsupported card. Every other result reaches the caller unchanged.
 */
package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.R
import com.dalrotia.amadeuscheckout.viewmodel.CheckoutViewModel

/**
 * Credit card number validator that also triggers the OB fees calculation once the number is valid
 */
internal class ObFeesCCNumValidator(private val checkoutViewModel: CheckoutViewModel) :
        CCNumValidator(checkoutViewModel) {
    
    override fun isValid(
            value: String,
            owner: LifecycleOwner,
            observer: Observer<Validity>
    ) {
        // Runs on every check, before the parent validation starts.
        checkoutViewModel.resetObFees()
        
        super.isValid(value, owner, object : Observer<Validity> {
            override fun onChanged(validity: Validity?) {
                if (validity?.isValid == true && !validity.onGoing && checkoutViewModel.calculateObFees) {
                    // Each final valid result adds a new observer to the fee LiveData, bound to
                    // the caller's owner.
                    checkoutViewModel.obFees(value, owner).observe(owner, object : Observer<Validity> {
                        override fun onChanged(validity: Validity?) {
                            validity?.apply {
                                if (onGoing || isValid) {
                                    observer.onChanged(this)
                                } else {
                                    // Replaces the message of a failed fee result, e.g. a rejected
                                    // card becomes the unsupported-card error.
                                    validity.errorMessage = R.string.am_error_unsupported_card
                                    observer.onChanged(validity)
                                }
                            }
                        }
                    })
                } else {
                    // Invalid, ongoing or null results, and all results while fees are off, are
                    // forwarded as the parent sent them.
                    observer.onChanged(validity)
                }
            }
        })
    }
    
}
