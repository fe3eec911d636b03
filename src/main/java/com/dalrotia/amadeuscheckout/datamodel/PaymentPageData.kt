/*
 * Carries a payment page's amount, currency, available payment methods, fee flag and expiry.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class PaymentPageData(
    val amount: String,
    val available_mops: List<PaymentMethod>,
    val currency: String,
    val calculate_ob_fee: Boolean = false,
    val frontend_type: String?,
    val expires_in: Int?
)
