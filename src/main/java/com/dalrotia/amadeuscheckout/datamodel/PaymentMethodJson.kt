/*
 * Maps a JSON payment method, taking identifier from the id key, with name and an optional config.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

class PaymentMethodJson(
    val name: String,
    @field:Json(name = "id")
    val identifier: String,
    val config: PaymentMethodConfig?
)
