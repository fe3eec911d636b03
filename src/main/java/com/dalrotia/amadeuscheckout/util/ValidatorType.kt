/*
 * Kinds of field check; ValidatorFactory.validatorFor turns each into a Validator.
 */
package com.dalrotia.amadeuscheckout.util

enum class ValidatorType {
    CC_NUM,
    EXPIRY_DATE,
    CVV,
    REQUIRED_FIELD
}
