/*
 * Holds the base URL for each environment and turns the payment-method names sent by the server
 * into PaymentMethodType values and drawable ids. mapNameToType checks the fixed name table first
 * and looks at the method id only when the name is not listed.
 */
package com.dalrotia.amadeuscheckout

import com.dalrotia.amadeuscheckout.PaymentMethodType.*

object Constants {
    const val BASE_URL_PRD = "https://paypages.payment.dalrotia.com/1ASIATP/ARIAPP/"
    const val BASE_URL_PDT = "https://paypages.test.payment.dalrotia.com/1ASIATP/ARIAPP/"
    const val BASE_URL_UAT = "https://paypages.test.payment.dalrotia.com/1ASIATPU/ARIAPP/"
    const val BASE_URL_MIG = "https://paypages.test.payment.dalrotia.com/1ASIATPM/ARIAPP/"
    const val BASE_URL_FRT = "https://paypages.test.payment.dalrotia.com/1ASIATPF/ARIAPP/"
    const val BASE_URL_USR = "http://localhost:5049/"

    // Same port as in BASE_URL_USR.
    internal const val USR_PORT = 5049

    val VENDOR_IMAGE_MAP = Vendor.values().associateBy(Vendor::name, Vendor::toDrawable)
    private val NAME_TYPE_MAP: Map<String, PaymentMethodType> = mapOf(
        "label_mop_creditcard"      to PAYMENT_CARD,
        "CCFOPTOK"                  to PAYMENT_CARD,
        "label_amop_knet"           to AMOP_KNET,
        "label_amop_seb"            to AMOP_SEB,
        "label_amop_nordea"         to AMOP_NORDEA,
        "label_amop_klarna"         to AMOP_KLARNA,
        "label_amop_paypal"         to AMOP_PAYPAL,
        "label_amop_sofort"         to AMOP_SOFORT,
        "label_amop_ideal"          to AMOP_IDEAL,
        "label_amop_bancontact"     to AMOP_BANCONTACT,
        "label_amop_cup"            to AMOP_CUP,
        "label_amop_alipay"         to AMOP_ALIPAY,
        "label_amop_wechat"         to AMOP_WECHAT,
        "label_amop_swish"          to AMOP_SWISH
    )
    // Uses the same keys as NAME_TYPE_MAP; types declared without a drawable, such as PAYMENT_CARD
    // or AMOP_KNET, map to 0.
    internal val MOP_IMAGE_MAP = NAME_TYPE_MAP.mapValues { it.value.toDrawable() }

    // The fallback uses case-sensitive substring checks: for an unlisted name, id
    // "x_creditcard_tok" gives PAYMENT_TOKENIZED_CARD, "x_creditcard" gives PAYMENT_CARD, and
    // anything else gives AMOP.
    fun mapNameToType(mopName: String, mopId: String): PaymentMethodType =
        NAME_TYPE_MAP[mopName] ?: when {
            "creditcard" in mopId -> if ("tok" in mopId ) PAYMENT_TOKENIZED_CARD else PAYMENT_CARD
            else -> AMOP
        }
}
