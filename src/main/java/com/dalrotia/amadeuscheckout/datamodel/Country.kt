/*
 * A country entry whose label comes from the JSON key "label_code".
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class Country(
    @field:Json(name = "label_code") val label: String,
    val value: String
)
