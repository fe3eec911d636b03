/*
 * Lists the payment methods the library recognises, each with a display name returned by toString
 * and an optional drawable id. AMOP is the generic fallback that mapNameToType returns for
 * unrecognised methods.
 */
package com.dalrotia.amadeuscheckout

/**
 * Enum used by the library to check for different Payment Method.
 */
enum class PaymentMethodType(val methodName: String = "", private val drawable: Int = 0) {
    PAYMENT_CARD("Credit Card"),
    PAYMENT_TOKENIZED_CARD("Credit Card Tokenized"),

    AMOP_PAYPAL("PayPal", R.drawable.mop_paypal),
    AMOP_KNET("KNET"),
    AMOP_KLARNA("Klarna", R.drawable.mop_klarna),
    AMOP_SOFORT("Sofort", R.drawable.mop_sofort),
    AMOP_BANCONTACT("Bancontact", R.drawable.mop_bancontact),
    AMOP_NORDEA("Nordea", R.drawable.mop_nordea),
    AMOP_SEB("SEB", R.drawable.mop_seb),
    AMOP_SWISH("Swish"),
    AMOP_ALIPAY("Aliapy", R.drawable.mop_alipay),
    AMOP_CUP("China UnionPay", R.drawable.mop_cup),
    AMOP_WECHAT("WeChat", R.drawable.mop_wechat),
    AMOP_IDEAL("iDEAL", R.drawable.mop_ideal),

    AMOP;

    /**
     * Only PAYMENT_CARD counts as a card here; tokenized cards return false and are flagged by
     * isTokenized instead.
     */
    val isCard get() = this == PAYMENT_CARD
    val isTokenized get() = this == PAYMENT_TOKENIZED_CARD
    override fun toString() = methodName
    internal fun toDrawable() = drawable
}
