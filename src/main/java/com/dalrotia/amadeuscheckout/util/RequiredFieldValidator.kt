/*
 * Marks a value invalid with the mandatory-field error when it is empty, and reports the result at
 * once through a single callback.
 */
package com.dalrotia.amadeuscheckout.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dalrotia.amadeuscheckout.R

/**
 * Validate that a field is not empty
 */
internal class RequiredFieldValidator : Validator {
    
    override fun isValid(
            value: String,
            owner: LifecycleOwner,
            observer: Observer<Validity>
    ) {
        val result = Validity()
        
        // Only a zero-length value fails, so a value of spaces passes.
        if (value.isEmpty()) {
            result.isValid = false
            result.errorMessage = R.string.am_error_field_mandatory
        }
        
        observer.onChanged(result)
    }
    
}
