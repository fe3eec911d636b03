/*
 * Maps a JSON object's fieldName key to field and its selectContent list of string maps to
 * content.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class JsonConfig(
    @field:Json(name = "fieldName") val field: String,
    @field:Json(name = "selectContent") val content: List<Map<String, String>>
)
