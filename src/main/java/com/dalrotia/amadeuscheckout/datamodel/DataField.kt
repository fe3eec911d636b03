/*
 * Carries one field's id, visibility, requirement flag, optional order and value, all as strings.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class DataField(
    val id: String,
    val hidden: String,
    val required: String,
    val order: String?,
    val value: String
)
