package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

internal data class AddressData
    constructor(
        @field:g_2(name = "address_line1") var line1: String = "",
        @field:g_2(name = "address_line2") var line2: String = "",
        var city: String = "",
        var country: String = "",
        @field:g_2(name = "zipcode") var zipCode: String = "",
    ) {
        // Declared outside the constructor, so equals, hashCode, toString and copy ignore it;
        // copy() resets it to "".
        @Transient
        var displayCountry: String = ""
    }
