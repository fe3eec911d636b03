/*
 * Parallels ResponseData for Moshi parsing, but also reads input_data_fields as a map of DataField
 * values and reads address_config as string-keyed arrays of JsonConfig.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

class ResponseDataJson(
    @field:Json(name = "init_data")
    val initData: PaymentPageData?,
    @field:Json(name = "params")
    var tDSParameters: TDSParameters?,
    @field:Json(name = "amopParams")
    var aMOPParameters: Array<AMOPParameter>?,
    var type: String?,
    var url: String?,
    var method: String?,
    @field:Json(name = "input_data_fields")
    val otherFields: Map<String, DataField>? = null,
    @field:Json(name = "address_config")
    val addressConfig: Map<String, Array<JsonConfig>>? = null,
)
