/*
 * Request envelope holding an action, the page id sent as PPID, and payment data.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class PaymentPageRequestBody(
    val action: String,
    @field:Json(name = "PPID")
    val ppid: String?,
    var data: PaymentRequestData?
)
