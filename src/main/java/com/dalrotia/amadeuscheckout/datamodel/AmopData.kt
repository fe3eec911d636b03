/*
 * PaymentMethodData whose only field, identifier, is marked Transient.
 */
package com.dalrotia.amadeuscheckout.datamodel

internal data class AmopData(
    @Transient
    override var identifier: String = "",
) : PaymentMethodData
