/*
 * Two callbacks for a fetch: one takes the method list, the other the failure status.
 */
package com.dalrotia.amadeuscheckout

import com.dalrotia.amadeuscheckout.datamodel.PaymentMethod

/**
 * Receives the result of CheckoutContext.fetchPaymentMethods.
 */
interface PaymentMethodsListener {
    fun successHandler(paymentMethodsList: List<PaymentMethod>)
    fun failureHandler(status: AMStatus)
}
