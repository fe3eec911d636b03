/*
 * Holds card payment details that Moshi writes under the JSON keys in each annotation; fields
 * marked transient stay out of the JSON and serve only the app.
 */
package com.dalrotia.amadeuscheckout.datamodel

import kotlin.jvm.Transient
import com.squareup.moshi.Json

data class CreditCardPaymentMethodData(
    @field:Json(name = "pan")
    var creditCardNumber: String = "",
    @field:Json(name = "CVV")
    var cvv: String = "",
    @field:Json(name = "expyear")
    var expiryYear: String = "",
    @field:Json(name = "expmonth")
    var expiryMonth: String = "",
    @field:Json(name = "holdername")
    var cardHolderName: String = "",

    var address: AddressData? = null,

    var vendor: String? = "",

    @Transient
    override var identifier: String = ""
): PaymentMethodData {
    @Transient
    var expiryDate: String = ""

    /**
     * Set once from vendor at construction, with null turned into an empty string, so later
     * changes to vendor do not reach it; like expiryDate it is left out of the data class equals.
     */
    @Transient
    var displayVendor: String = vendor?:""
}
