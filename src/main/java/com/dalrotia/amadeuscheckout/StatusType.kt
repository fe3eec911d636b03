package com.dalrotia.amadeuscheckout

import android.app.Activity

/**
 * Outcome of a checkout. value is the activity result code the checkout returns to its caller:
 * SUCCESS and CANCEL reuse Activity.RESULT_OK and Activity.RESULT_CANCELED.
 */
enum class StatusType(val value: Int) {
    SUCCESS(Activity.RESULT_OK),
    CANCEL(Activity.RESULT_CANCELED),
    FAILURE(1),
    UNKNOWN(2)
}
