/*
 * Groups the optional DataField settings for billing address lines, zip code, city and country.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class AddressFields(
    val billAddressLine1: DataField?,
    val billAddressLine2: DataField?,
    val zipCode: DataField?,
    val city: DataField?,
    val country: DataField?,
)
