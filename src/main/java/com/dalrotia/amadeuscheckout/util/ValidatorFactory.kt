/*
 * Builds a new validator for each ValidatorType; card-number and CVV validators receive the shared
 * view model from CheckoutContext.
 */
package com.dalrotia.amadeuscheckout.util

import com.dalrotia.amadeuscheckout.CheckoutContext

/**
 * Creates the [Validator] matching a [ValidatorType]
 */
object ValidatorFactory {
    
    /**
     * Throws NullPointerException for CC_NUM or CVV while the shared view model is null.
     */
    fun validatorFor(type: ValidatorType): Validator {
        return when (type) {
            ValidatorType.CC_NUM -> ObFeesCCNumValidator(CheckoutContext.checkoutViewModel!!)
            ValidatorType.EXPIRY_DATE -> ExpiryDateValidator()
            ValidatorType.CVV -> CvvValidator(CheckoutContext.checkoutViewModel!!)
            ValidatorType.REQUIRED_FIELD -> RequiredFieldValidator()
        }
    }
}
