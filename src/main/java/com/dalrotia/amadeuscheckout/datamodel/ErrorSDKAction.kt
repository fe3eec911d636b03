package com.dalrotia.amadeuscheckout.datamodel

/**
 * What the checkout does after a backend error: end the flow, offer a retry, or show an error.
 */
internal enum class ErrorSDKAction {
    CLOSE,
    RETRY_POPUP,
    ERROR_POPUP
}
