/*
 * Payment request payload serialized as mopid, mopdata and sdk.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class PaymentRequestData (
    @field:Json(
        name = "mopid"
    )
    var identifier : String,
    @field:Json(
        name = "mopdata"
    )
    var data : CreditCardPaymentMethodData? = null)  {
    /**
     * Also wraps the callback scheme in an AppScheme, which the primary constructor leaves null.
     */
    constructor(identifier: String, data: CreditCardPaymentMethodData? = null, callbackScheme :String) : this(identifier,data) {
        this.scheme = AppScheme(callbackScheme)
    }

    @field:Json(
        name = "sdk"
    )
    var scheme : AppScheme? = null
}
