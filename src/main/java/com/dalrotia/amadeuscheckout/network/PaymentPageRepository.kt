/*
 * Sends one action at a time to the payment pages API for a fixed PPID and awaits the reply.
 * Callers receive the parsed body, null for an HTTP error status, or a KO response built locally
 * when an I/O exception ends the call. Network trouble therefore reaches callers as ordinary
 * backend messages rather than as exceptions.
 */
package com.dalrotia.amadeuscheckout.network

import android.util.Log
import com.dalrotia.amadeuscheckout.datamodel.BEMessage
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageRequestBody
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageResponse
import com.dalrotia.amadeuscheckout.datamodel.PaymentRequestData
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class PaymentPageRepository (private val ppid : String, private val api: PaymentPagesApi) {

    /**
     * Sends action for the PPID. On a non-2xx response this returns null. Network exceptions instead
     * yield a synthetic "KO" response for the same action whose message code names the failure kind.
     */
    suspend operator fun get(action : String, paymentRequestData :PaymentRequestData?= null): PaymentPageResponse? {

        // The PPID comes from the constructor, so every request from this repository targets the
        // same payment page.
        val payRequestBody = PaymentPageRequestBody(action,ppid, paymentRequestData)

        // Only IOException and its subclasses are caught here; any other exception thrown by the
        // call or by parsing propagates to the caller.
        return try {
            val response = api.payAsync(payRequestBody).await()
            if (response.isSuccessful) {
                response.body()!!
            }else {
                Log.d(
                    "DataRepository",
                    "Error while calling Pay & Exception - " + IOException("Error Occurred during payment pages API Call = " + "Error while calling Pay")
                )
                null
            }
        } catch (timeoutException: SocketTimeoutException) {
            Log.d("DataRepository", "CATCHED TIMEOUT")
            // The message text is a code rather than display text: timeouts and socket errors both
            // map to network_failure.
            val messages =
                arrayOf(BEMessage(type = "error", text = "network_failure"))
            PaymentPageResponse(
                action = action,
                status = "KO",
                messages = messages
            )
        } catch (socketException: SocketException) {
            Log.d("DataRepository", "CATCHED TIMEOUT")
            val messages =
                arrayOf(BEMessage(type = "error", text = "network_failure"))
            PaymentPageResponse(
                action = action,
                status = "KO",
                messages = messages
            )
        } catch (exc: UnknownHostException) {
            Log.d("DataRepository", "CATCHED UNREACHABLE NETWORK ")
            val messages =
                arrayOf(BEMessage(type = "error", text = "unreachable_network"))
            PaymentPageResponse(
                action = action,
                status = "KO",
                messages = messages
            )
        } catch (exc: IOException) {
            Log.d("DataRepository", "exception")
            val messages = arrayOf(BEMessage(type = "error", text = "unexpected"))
            PaymentPageResponse(
                action = action,
                status = "KO",
                messages = messages
            )
        }
    }
}
