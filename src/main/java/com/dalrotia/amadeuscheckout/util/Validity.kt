package com.dalrotia.amadeuscheckout.util

/**
 * To hold data relative to the validation of a field
 * @param onGoing true if this instance is emitted when the async validation is in progress
 * @param isValid true if the field is valid (or if the validation did not take place)
 */
class Validity(var onGoing: Boolean = false, var isValid: Boolean = true) {
    /**
     * A string resource id, read only when isValid is false.
     */
    var errorMessage = 0
    /**
     * Passed to getString as format arguments.
     */
    var errorMessageArgs: Any? = null
}
