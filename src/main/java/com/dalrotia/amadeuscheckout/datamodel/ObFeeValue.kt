/*
 * Groups a card number, vendor and fee amount, each nullable and null by default, with the amount
 * as a BigDecimal.
 */
package com.dalrotia.amadeuscheckout.datamodel

import java.math.BigDecimal

data class ObFeeValue(
    var pan: String? = null,
    var vendor: String? = null,
    var amount: BigDecimal? = null
)
