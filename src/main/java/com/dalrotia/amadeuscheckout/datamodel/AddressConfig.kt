/*
 * Pairs optional address field settings with an optional country array, and overrides the
 * generated equality.
 */
package com.dalrotia.amadeuscheckout.datamodel

data class AddressConfig(
    val fields: AddressFields?,
    val countries: Array<Country>?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AddressConfig) return false
        if (this.fields != other.fields) return false
        // Arrays compare by identity by default, so contentEquals is used here; two null arrays
        // count as equal.
        if (this.countries != null) {
            if (other.countries == null) return false
            if (!this.countries.contentEquals(other.countries)) return false
        } else if (other.countries != null) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = fields?.hashCode() ?: 0
        // contentHashCode keeps hashCode in line with equals.
        result = 31 * result + (countries?.contentHashCode() ?: 0)
        return result
    }
}
