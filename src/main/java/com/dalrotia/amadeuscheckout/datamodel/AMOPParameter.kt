/*
 * Holds a single key and value string pair.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class AMOPParameter(
    val key: String,
    val value: String,
)
