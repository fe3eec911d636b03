package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * ppid may be null; data is mutable so it can be filled after construction.
 */
data class PaymentPageRequestBody(
    val action: String,
    @g_2(name = "PPID")
    val ppid: String?,
    var data: PaymentRequestData?
)
