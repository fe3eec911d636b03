/*
 * Checks an expiry entered as month and two-digit year separated by a slash, and rejects malformed
 * input and past months.
 */
package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.R
import java.util.Calendar

internal class ExpiryDateValidator: Validator {

    override fun isValid(value: String, owner : LifecycleOwner, observer: Observer<Validity>) {

        val validity = Validity()

        val currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100 // Use last 2 digits
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1 // Base 0 -> Base 1

        // Any input without exactly one slash is rejected before parsing.
        val splitExpiry = value.split("/")

        if(splitExpiry.size != 2){
            validity.errorMessage = R.string.am_error_field_expiryDate
            validity.isValid = false
            observer.onChanged(validity)
            return
        }

        val fullExpiryMonth = splitExpiry[0].toIntOrNull()
        val fullExpiryYear = splitExpiry[1].toIntOrNull()

        // The month must be 1 to 12, and the date must not be earlier than the current two-digit
        // year and 1-based month. With year 30 and month 6, 05/30 fails while 06/30 and 01/31
        // pass.
        if (fullExpiryMonth == null || fullExpiryYear == null || fullExpiryMonth !in 1..12 ||
            fullExpiryYear < currentYear ||
            (fullExpiryYear == currentYear && fullExpiryMonth < currentMonth)){
            validity.errorMessage = R.string.am_error_field_expiryDate
            validity.isValid = false
        }

        observer.onChanged(validity)
    }

}
