package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

/**
 * The label is read from the JSON key label_code.
 */
internal data class Country(
    @Json(name = "label_code") val label: String,
    val value: String
)
