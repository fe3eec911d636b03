package com.dalrotia.amadeuscheckout

/**
 * Outcome of a checkout. value is the activity result code the checkout returns to its caller:
 * SUCCESS and CANCEL reuse Activity.RESULT_OK and Activity.RESULT_CANCELED.
 */
enum class StatusType(val value: Int) {
    SUCCESS(-1),
    CANCEL(0),
    FAILURE(1),
    UNKNOWN(2)
}
