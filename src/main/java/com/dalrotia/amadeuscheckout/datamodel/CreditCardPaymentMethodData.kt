package com.dalrotia.amadeuscheckout.datamodel

import kotlin.jvm.Transient
import o3.g_2

data class CreditCardPaymentMethodData(
    @field:g_2(name = "pan")
    var creditCardNumber: String = "",
    @field:g_2(name = "CVV")
    var cvv: String = "",
    @field:g_2(name = "expyear")
    var expiryYear: String = "",
    @field:g_2(name = "expmonth")
    var expiryMonth: String = "",
    @field:g_2(name = "holdername")
    var cardHolderName: String = "",

    var address: AddressData? = null,

    var vendor: String? = "",

    @Transient
    override var identifier: String = ""
): PaymentMethodData {
    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it.
     */
    @Transient
    var expiryDate: String = ""

    /**
     * Copied from vendor once at construction, so later vendor changes never reach it, and a null
     * vendor gives an empty string.
     */
    @Transient
    var displayVendor: String = vendor?:""
}
