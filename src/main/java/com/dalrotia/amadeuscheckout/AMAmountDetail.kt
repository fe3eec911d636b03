package com.dalrotia.amadeuscheckout

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Basic label/amount information to provide a detailed description of a payment
 *
 * If the currency needs to be part of the amount, it should be placed here.
 *
 * @property label      the string describing the amount
 * @property amount     the string describing the amount, currency included if necessary
 */
@Parcelize
class AMAmountDetail(
    val label: String,
    val amount: String
) : Parcelable {

    /**
     * The Double is stored via toString with no currency or locale formatting, so 12.5 becomes
     * "12.5" and 10.0 becomes "10.0".
     */
    constructor(label: String, amount: Double) : this(label, amount.toString())
}
