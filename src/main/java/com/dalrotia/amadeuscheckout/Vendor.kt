/*
 * Lists the card vendors, each tied to a drawable resource id. toDrawable returns that id, so a
 * vendor maps to its logo image and to a lowercase name string.
 */
package com.dalrotia.amadeuscheckout

import java.util.Locale

internal enum class Vendor(
    private val drawable: Int,
) {
    AIRPLUS(R.drawable.vendor_airplus),
    AMEX(R.drawable.vendor_amex),
    CEDYNA(R.drawable.vendor_cedyna),
    DANKORT(R.drawable.vendor_dankort),
    DINERS(R.drawable.vendor_diners),
    DISCOVERY(R.drawable.vendor_discover),
    EASYPAY(R.drawable.vendor_easypay),
    ELO(R.drawable.vendor_elo),
    EXCHANGEBANK(R.drawable.vendor_exchangebank),
    GENERIC(R.drawable.vendor_generic),
    HIPERCARD(R.drawable.vendor_hipercard),
    HYUNDAI(R.drawable.vendor_hyundai),
    ISRAELI(R.drawable.vendor_israeli),
    JAPANCREDIT(R.drawable.vendor_japancredit),
    MAESTRO(R.drawable.vendor_maestro),
    MASTERCARD(R.drawable.vendor_mastercard),
    UATP(R.drawable.vendor_uatp),
    UNIONPAY(R.drawable.vendor_unionpay),
    VISA(R.drawable.vendor_visa),
    VISAELECTRON(R.drawable.vendor_visaelectron),
    ;

    internal fun toDrawable(): Int = drawable

    /**
     * Lowercases the constant name with the default locale, so VISAELECTRON prints as
     * visaelectron.
     */
    override fun toString() = name.lowercase(Locale.getDefault())
}
