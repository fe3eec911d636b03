package com.dalrotia.amadeuscheckout.datamodel

import o3.g_2

/**
 * content is a list of string-to-string maps, and its keys are not checked here.
 */
data class JsonConfig(
    @field:g_2(name = "fieldName") val field: String,
    @field:g_2(name = "selectContent") val content: List<Map<String, String>>
)
