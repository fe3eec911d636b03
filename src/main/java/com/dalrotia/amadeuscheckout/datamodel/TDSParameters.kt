package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * Every field is nullable, so callers must handle any of them being absent.
 */
data class TDSParameters (
    @field:g_2(name = "airlineorderid")
    val airlineOrderId: String?,
    @field:g_2(name = "PaReq")
    val pareq: String?,
    @field:g_2(name = "TermUrl")
    val termUrl: String?,
    @field:g_2(name = "MD")
    val md: String?,
)
