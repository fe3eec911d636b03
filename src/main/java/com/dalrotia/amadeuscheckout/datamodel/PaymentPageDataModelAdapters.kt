package com.dalrotia.amadeuscheckout.datamodel

import com.dalrotia.amadeuscheckout.Constants
import o3.f_2
import o3.t_2

class PaymentPageDataModelAdapters {
    /**
     * The second argument is passed by position and must stay second; the type comes from both
     * name and identifier.
     */
    @f_2
    fun mopFromJson(mopJson: PaymentMethodJson) = PaymentMethod(
        identifier = mopJson.identifier,
        Constants.mapNameToType(mopJson.name,mopJson.identifier),
        config = mopJson.config,
        name = mopJson.name
    )

    @f_2
    fun responseDataFromJson(responseJson: ResponseDataJson): ResponseData {
        // Null when addressConfig, DEFAULT_CONFIG or a "country" entry is missing, which leaves
        // the country list null.
        val jsonConfigList = responseJson.addressConfig?.get("DEFAULT_CONFIG")?.firstOrNull { it.field == "country" }
        // Re-serialize the country config content and parse it as a Country array
        val countrys = jsonConfigList?.let {
            val moshi1 = t_2.a_2().c()
            moshi1.c(List::class.java).h(it.content)
                ?.let { it2 ->
                    moshi1.c(Array<Country>::class.java).b(it2)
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
