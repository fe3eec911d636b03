package com.dalrotia.amadeuscheckout.datamodel

/**
 * Data entered for the selected payment method, sent with its method identifier.
 */
interface PaymentMethodData {
    val identifier: String
}
