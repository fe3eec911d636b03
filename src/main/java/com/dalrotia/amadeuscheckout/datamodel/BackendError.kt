/*
 * Turns a backend error label and the name of the action that failed into a status for the caller
 * and the UI reaction the SDK should take. handleError first reduces the label to one of six
 * categories with mapLabelError, then picks a per-action table by the action name. Each table
 * returns a fixed pair, and nothing is stored between calls. Labels that are not listed become
 * TECHNICAL_UNEXPECTED, and action names that are not listed fall through to the load table.
 */
package com.dalrotia.amadeuscheckout.datamodel

import com.dalrotia.amadeuscheckout.AMStatus
import com.dalrotia.amadeuscheckout.ErrorType
import com.dalrotia.amadeuscheckout.StatusType

/**
 * Categories that the raw labels collapse into; the handlers branch on these values rather than on
 * the label text.
 */
internal enum class BackendError {
    TECHNICAL_NETWORK_FAILURE,
    TECHNICAL_UNREACHABLE_NETWORK,
    TECHNICAL_UNEXPECTED,
    FUNCTIONAL_BIN_ERROR,
    FUNCTIONAL_PAYMENT_ERROR,
    FUNCTIONAL_ABORTED;

    companion object {
        /**
         * Both strings are matched exactly and case-sensitively. For example,
         * ("label_error_payment", "verify") becomes FUNCTIONAL_PAYMENT_ERROR, which gives
         * FAILURE/PAYMENT_ERROR with ERROR_POPUP, while the same label with "addAMOP" gives
         * FAILURE/UNEXPECTED with CLOSE.
         */
        fun handleError(label: String, action: String): Pair<AMStatus, ErrorSDKAction> {
            // The label is mapped before the action is checked, but the "bin" and "obfees" branch
            // ignores the result and always returns FAILURE/NETWORK with RETRY_POPUP, whatever the
            // label was.
            val error = mapLabelError(label)
            return when (action) {
                "add" -> handleAddCardError(error)
                "verify" -> handleVerifyCardError(error)
                "addAMOP" -> handleAddAMOPError(error)
                "verifyAMOP" -> handleVerifyAMOPError(error)
                "redirection" -> handleRedirectionError(error)
                "bin", "obfees" -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                else -> handleLoadError(error)
            }
        }

        /**
         * This is the default table for any action name not listed in handleError. Only the two
         * network categories are told apart here: a network failure closes, and an unreachable
         * network offers a retry.
         */
        private fun handleLoadError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                else -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.UNEXPECTED
                    ), ErrorSDKAction.CLOSE
                )
            }
        }

        /**
         * Handle verify Card error. First part is to catch network errors and return a UNKNOWN status.
         * Second part is to catch payment errors and return FAILURE status.
         * Last part deals with unexpected errors.
         */
        private fun handleVerifyCardError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.UNKNOWN,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.UNKNOWN,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                // This is the only verify case that reports FAILURE, and it shows an error popup
                // instead of closing.
                FUNCTIONAL_PAYMENT_ERROR -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.PAYMENT_ERROR
                    ), ErrorSDKAction.ERROR_POPUP
                )
                else -> Pair(AMStatus(StatusType.UNKNOWN, ErrorType.UNEXPECTED), ErrorSDKAction.CLOSE)
            }
        }

        /**
         * Differs from handleVerifyCardError in two cases: a payment error closes instead of
         * showing a popup, and an abort is reported as a cancel.
         */
        private fun handleVerifyAMOPError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.UNKNOWN,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.UNKNOWN,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                FUNCTIONAL_PAYMENT_ERROR -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.PAYMENT_ERROR
                    ), ErrorSDKAction.CLOSE
                )
                // The status is built without an error type, unlike every other branch in this
                // file.
                FUNCTIONAL_ABORTED -> Pair(AMStatus(StatusType.CANCEL), ErrorSDKAction.CLOSE)
                else -> Pair(AMStatus(StatusType.UNKNOWN, ErrorType.UNEXPECTED), ErrorSDKAction.CLOSE)
            }
        }


        /**
         * A network failure reports UNKNOWN here, but an unreachable network reports FAILURE. So
         * only the retry path treats the card as definitely not added.
         */
        private fun handleAddCardError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.UNKNOWN,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                FUNCTIONAL_PAYMENT_ERROR -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.PAYMENT_ERROR
                    ), ErrorSDKAction.ERROR_POPUP
                )
                else -> Pair(AMStatus(StatusType.UNKNOWN, ErrorType.UNEXPECTED), ErrorSDKAction.CLOSE)
            }
        }

        /**
         * Every result in this table is FAILURE, so a payment error or an abort during this action
         * is reported as UNEXPECTED and the flow closes.
         */
        private fun handleAddAMOPError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                else -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.UNEXPECTED
                    ), ErrorSDKAction.CLOSE
                )
            }
        }

        /**
         * Any category other than the two network ones, including TECHNICAL_UNEXPECTED, is treated
         * as a cancel.
         */
        private fun handleRedirectionError(backendError: BackendError): Pair<AMStatus, ErrorSDKAction> {
            return when (backendError) {
                TECHNICAL_NETWORK_FAILURE -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.CLOSE
                )
                TECHNICAL_UNREACHABLE_NETWORK -> Pair(
                    AMStatus(
                        StatusType.FAILURE,
                        ErrorType.NETWORK
                    ), ErrorSDKAction.RETRY_POPUP
                )
                else -> Pair(
                    AMStatus(
                        StatusType.CANCEL,
                        ErrorType.PAYMENT_ERROR
                    ), ErrorSDKAction.CLOSE
                )
            }
        }

        /**
         * Several labels share a category; for example, the three "bin" labels all become
         * FUNCTIONAL_BIN_ERROR. No handler has an explicit branch for FUNCTIONAL_BIN_ERROR or
         * TECHNICAL_UNEXPECTED, so both always take each handler's else result.
         */
        private fun mapLabelError(label: String): BackendError {
            return when (label) {
                "label_error_internal" -> TECHNICAL_UNEXPECTED
                "label_error_fop_solution" -> TECHNICAL_UNEXPECTED
                "label_error_payment_rto" -> TECHNICAL_UNEXPECTED
                "label_error_payment" -> FUNCTIONAL_PAYMENT_ERROR
                "label_error_bin" -> FUNCTIONAL_BIN_ERROR
                "label_error_bin_vendor" -> FUNCTIONAL_BIN_ERROR
                "label_error_bin_type" -> FUNCTIONAL_BIN_ERROR
                "label_error_abort" -> FUNCTIONAL_ABORTED
                "network_failure" -> TECHNICAL_NETWORK_FAILURE
                "unreachable_network" -> TECHNICAL_UNREACHABLE_NETWORK
                else -> TECHNICAL_UNEXPECTED
            }
        }
    }
}
