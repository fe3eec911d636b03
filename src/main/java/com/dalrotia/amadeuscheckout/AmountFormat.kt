package com.dalrotia.amadeuscheckout

/**
 * How amounts are written: by the device locale, or with the ISO currency code left or right of
 * the number.
 */
enum class AmountFormat {
    LocaleBased,
    CurrencyCodeOnLeft,
    CurrencyCodeOnRight
}
