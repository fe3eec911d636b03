/*
 * Holds a message type and text; isError matches type "error" exactly.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class BEMessage(
    val type: String?,
    val text: String?,
) {
    @Suppress("unused")
    fun isError(): Boolean {
        return type == "error"
    }
}
