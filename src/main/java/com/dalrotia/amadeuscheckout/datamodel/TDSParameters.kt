/*
 * Carries four nullable strings read from the JSON keys airlineorderid, PaReq, TermUrl and MD.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class TDSParameters (
    @field:Json(name = "airlineorderid")
    val airlineOrderId: String?,
    @field:Json(name = "PaReq")
    val pareq: String?,
    @field:Json(name = "TermUrl")
    val termUrl: String?,
    @field:Json(name = "MD")
    val md: String?,
)
