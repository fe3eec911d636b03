package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

data class PaymentRequestData (
    @g_2(
        name = "mopid"
    )
    var identifier : String,
    @g_2(
        name = "mopdata"
    )
    var mopData : CreditCardPaymentMethodData? = null)  {
    /**
     * scheme sits outside the primary constructor, so equals, hashCode, copy and toString ignore
     * it.
     */
    constructor(identifier: String, data: CreditCardPaymentMethodData? = null, callbackScheme :String) : this(identifier,data) {
        this.scheme = AppScheme(callbackScheme)
    }

    @g_2(
        name = "sdk"
    )
    var scheme : AppScheme? = null
}
