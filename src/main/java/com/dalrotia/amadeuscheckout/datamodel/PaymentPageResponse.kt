/*
 * Server reply to a payment page action, with status, optional redirection data, fee amount and
 * backend messages. error and hasErrors both scan messages using isError. equals and hashCode are
 * hand-written so that the messages array is compared by content rather than by reference.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.squareup.moshi.Json

data class PaymentPageResponse(
    val action: String,
    val status: String,
    val data: ResponseData? = null,
    val obfees_amount: String? = "",
    @field:Json(name = "vendor_bin")
    var vendor : String? = null,
    val messages: Array<BEMessage>?,
) {

    val error: String get() {
        messages?.apply {
            // first throws NoSuchElementException when messages exist but none is an error, so
            // check hasErrors before reading this.
            return this.first { it.isError() }.text ?: ""
        }
        return ""
    }

    fun hasErrors(): Boolean {
        messages?.apply {
            return this.any { it.isError() }
        }
        return false
    }

    /**
     * vendor is left out of equality, so responses that differ only in vendor compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PaymentPageResponse

        if (action != other.action) return false
        if (status != other.status) return false
        if (data != other.data) return false
        if (obfees_amount != other.obfees_amount) return false
        if (messages != null) {
            if (other.messages == null) return false
            if (!messages.contentEquals(other.messages)) return false
        } else if (other.messages != null) return false

        return true
    }

    /**
     * Uses the same fields as equals; messages use contentHashCode so equal arrays hash alike.
     */
    override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (obfees_amount?.hashCode() ?: 0)
        result = 31 * result + (messages?.contentHashCode() ?: 0)
        return result
    }
}
