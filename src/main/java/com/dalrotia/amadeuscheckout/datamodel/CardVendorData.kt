/*
 * A card vendor read from JSON with Moshi, where "name" gives displayName and "luhn" gives the
 * Luhn flag. It is parcelled by writing its three strings in a fixed order, and createFromParcel
 * reads them back in that same order.
 */
package com.dalrotia.amadeuscheckout.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class CardVendorData(
    val id: String,
    @field:Json(name = "name") val displayName: String = id,
    @field:Json(name = "luhn") private val hasLuhn: String = "true"
) : Parcelable {

    /**
     * Only the exact string "false" turns the check off; "False" or any other value counts as
     * having Luhn.
     */
    fun hasLuhn(): Boolean = hasLuhn != "false"

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(displayName)
        writeString(hasLuhn)
    }

    companion object CREATOR : Parcelable.Creator<CardVendorData> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            CardVendorData(readString()!!, readString()!!, readString()!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<CardVendorData>(size)
    }
}
