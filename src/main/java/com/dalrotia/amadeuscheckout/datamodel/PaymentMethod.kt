/*
 * Describes a payment method by id, type, optional config and label, and lets Android pass it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must agree on
 * order: id, the type name, a 0/1 flag, the config only when the flag is 1, then the label.
 */
package com.dalrotia.amadeuscheckout.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.dalrotia.amadeuscheckout.PaymentMethodType

class PaymentMethod(
    val id: String,
    val type: PaymentMethodType,
    val config: PaymentMethodConfig?,
    val label: String,
) : Parcelable {

    /**
     * Reads in write order; valueOf throws for an unknown type name and each !! throws if its
     * string is null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        PaymentMethodType.valueOf(parcel.readString()!!),
        if (parcel.readInt() != 0) PaymentMethodConfig.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()!!,
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type.name)
        if (config != null) {
            parcel.writeInt(1)
            config.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(label)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            return PaymentMethod(parcel)
        }

        override fun newArray(size: Int): Array<PaymentMethod?> {
            return arrayOfNulls(size)
        }
    }
}
