package com.dalrotia.amadeuscheckout

/**
 * This class is used by the library to send the status and optional error.
 *
 * @property type       StatusType
 * @property error      ErrorType
 */
class AMStatus(
    val type: StatusType,
    val error: ErrorType? = null
) {
    /**
     * Exposes the status as the numeric value carried by its StatusType.
     */
    val asInt: Int
        get() = type.value
}
