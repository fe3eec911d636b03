/*
 * Holds a method's card vendor list and billing address switch. It is parcelled as a presence
 * flag, then the list size and each vendor in turn, then the switch string, and read back in that
 * same order.
 */
package com.dalrotia.amadeuscheckout.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class PaymentMethodConfig(
    val cardVendors: List<CardVendorData>?,
    @field:Json(name = "billingAddress")
    val billingAddressActive: String? = "false"
): Parcelable {
    fun hasBillingAddress(): Boolean {
        // Only the exact string "true" counts; null, "false" or "TRUE" all give false.
        return billingAddressActive == "true"
    }

    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) {
            // Example: two vendors were written as 1, 2, vendor, vendor, so size is 2 and both
            // vendors are read before the switch string.
            val size = parcel.readInt()
            ArrayList<CardVendorData>(size).apply {
                repeat(size) {
                    add(CardVendorData.CREATOR.createFromParcel(parcel))
                }
            }
        } else {
            null
        },
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (cardVendors != null) {
            parcel.writeInt(1)
            parcel.writeInt(cardVendors.size)
            cardVendors.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(billingAddressActive)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentMethodConfig> {
        override fun createFromParcel(parcel: Parcel): PaymentMethodConfig {
            return PaymentMethodConfig(parcel)
        }

        override fun newArray(size: Int): Array<PaymentMethodConfig?> {
            return arrayOfNulls(size)
        }
    }
}
