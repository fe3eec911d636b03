package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * This is a plain class, so equality is by reference; address config stays a map of JsonConfig
 * arrays here.
 */
class ResponseDataJson(
    @field:g_2(name = "init_data")
    val initData: PaymentPageData?,
    @field:g_2(name = "params")
    var tDSParameters: TDSParameters?,
    @field:g_2(name = "amopParams")
    var aMOPParameters: Array<AMOPParameter>?,
    var type: String?,
    var url: String?,
    var method: String?,
    @field:g_2(name = "input_data_fields")
    val otherFields: Map<String, DataField>? = null,
    @field:g_2(name = "address_config")
    val addressConfig: Map<String, Array<JsonConfig>>? = null,
)
