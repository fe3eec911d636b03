package com.dalrotia.amadeuscheckout.datamodel

import com.dalrotia.amadeuscheckout.Constants
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi

class PaymentPageDataModelAdapters {
    /**
     * The second argument is passed by position and must stay second; the type comes from both
     * name and identifier.
     */
    @FromJson
    fun mopFromJson(mopJson: PaymentMethodJson) = PaymentMethod(
        id = mopJson.identifier,
        Constants.mapNameToType(mopJson.name,mopJson.identifier),
        config = mopJson.config,
        label = mopJson.name
    )

    @FromJson
    fun responseDataFromJson(responseJson: ResponseDataJson): ResponseData {
        // Null when addressConfig, DEFAULT_CONFIG or a "country" entry is missing, which leaves
        // the country list null.
        val jsonConfigList = responseJson.addressConfig?.get("DEFAULT_CONFIG")?.firstOrNull { it.field == "country" }
        // Re-serialize the country config content and parse it as a Country array
        val countrys = jsonConfigList?.let {
            val moshi1 = Moshi.Builder().build()
            moshi1.adapter(List::class.java).toJson(it.content)
                ?.let { it2 ->
                    moshi1.adapter(Array<Country>::class.java).fromJson(it2)
                }
        }
        val addressField = responseJson.otherFields?.let {
            AddressFields(
                it["billAddressLine1"],
                it["billAddressLine2"],
                it["zipCode"],
                it["city"],
                it["country"]
            )
        }
        // AddressConfig is built only when otherFields exist, even if countries were parsed.
        return ResponseData(
            responseJson.initData,
            responseJson.tDSParameters, responseJson.aMOPParameters,
            responseJson.type, responseJson.url, responseJson.method,
            addressField?.let { AddressConfig(it, countrys) },
        )
    }
}
