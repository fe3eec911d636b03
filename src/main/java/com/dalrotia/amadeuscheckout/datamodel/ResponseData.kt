/*
 * Holds a Moshi-decoded response with the JSON keys init_data, params and amopParams, plus type,
 * url, method and an optional address configuration.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class ResponseData(
    @field:Json(name = "init_data")
    val initData: PaymentPageData?,
    @field:Json(name = "params")
    var tDSParameters: TDSParameters?,
    @field:Json(name = "amopParams")
    var aMOPParameters: Array<AMOPParameter>?,
    var type: String?,
    var url: String?,
    var method: String?,
    val addressConfig: AddressConfig? = null,
) {
    // Equality and hash code only take the AMOP parameters into account.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResponseData

        // Arrays are compared element by element with contentEquals, because the data class
        // default would compare array references; two null arrays count as equal.
        if (aMOPParameters != null) {
            if (other.aMOPParameters == null) return false
            if (!aMOPParameters!!.contentEquals(other.aMOPParameters!!)) return false
        } else if (other.aMOPParameters != null) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array hashes to 0, which matches equals treating two null arrays as equal.
        return aMOPParameters?.contentHashCode() ?: 0
    }
}
