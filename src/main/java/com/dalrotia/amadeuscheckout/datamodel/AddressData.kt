/*
 * Mutable address record mapped to JSON, with snake_case names for line1, line2 and zipCode.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class AddressData
    constructor(
        @field:Json(name = "address_line1") var line1: String = "",
        @field:Json(name = "address_line2") var line2: String = "",
        var city: String = "",
        var country: String = "",
        @field:Json(name = "zipcode") var zipCode: String = "",
    ) {
        // Declared in the body, so equals and hashCode ignore it.
        @Transient
        var displayCountry: String = ""
    }
