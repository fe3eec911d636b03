/*
 * Supplies Moshi @FromJson converters that turn raw JSON shapes into model objects. A payment
 * method gets its type from both its name and identifier. Response data gets an address
 * configuration built from its extra fields plus a parsed country list.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.dalrotia.amadeuscheckout.Constants
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi

class PaymentPageDataModelAdapters {
    @FromJson
    fun mopFromJson(mopJson: PaymentMethodJson) = PaymentMethod(
        id = mopJson.identifier,
        Constants.mapNameToType(mopJson.name,mopJson.identifier),
        config = mopJson.config,
        label = mopJson.name
    )

    @FromJson
    fun responseDataFromJson(responseJson: ResponseDataJson): ResponseData {
        // Only the country entry of the DEFAULT_CONFIG list is read; without it, countries stays
        // null.
        val countryConfig = responseJson.addressConfig?.get("DEFAULT_CONFIG")?.firstOrNull { it.field == "country" }
        // Re-serialize the country config content and parse it as a Country array
        val countries = countryConfig?.let {
            val moshi = Moshi.Builder().build()
            // The untyped content is re-encoded with a raw List adapter, then decoded as a Country
            // array.
            moshi.adapter(List::class.java).toJson(it.content)
                ?.let { json ->
                    moshi.adapter(Array<Country>::class.java).fromJson(json)
                }
        }
        // Keys absent from otherFields become null fields.
        val addressFields = responseJson.otherFields?.let {
            AddressFields(
                it["billAddressLine1"],
                it["billAddressLine2"],
                it["zipCode"],
                it["city"],
                it["country"]
            )
        }
        return ResponseData(
            responseJson.initData,
            responseJson.tDSParameters, responseJson.aMOPParameters,
            responseJson.type, responseJson.url, responseJson.method,
            addressFields?.let { AddressConfig(it, countries) },
        )
    }
}
