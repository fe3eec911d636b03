package com.dalrotia.amadeuscheckout

/**
 * Reason given with a FAILURE, UNKNOWN or CANCEL status.
 */
enum class ErrorType {
    NETWORK,
    UNEXPECTED,
    PAYMENT_ERROR,
    SESSION_TIMEOUT
}
