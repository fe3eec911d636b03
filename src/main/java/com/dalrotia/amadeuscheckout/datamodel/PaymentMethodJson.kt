package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * Unlike PaymentMethod, this has no type and is not Parcelable.
 */
class PaymentMethodJson(
    val name: String,
    @field:g_2(name = "id")
    val identifier: String,
    val config: PaymentMethodConfig?
)
