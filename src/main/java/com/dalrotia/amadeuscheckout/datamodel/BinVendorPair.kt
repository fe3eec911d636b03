package com.dalrotia.amadeuscheckout.datamodel

/**
 * Data class to manage relationship BIN and Vendor
 */
internal data class BinVendorPair(
    var bin: String,
    var vendor: String
)
