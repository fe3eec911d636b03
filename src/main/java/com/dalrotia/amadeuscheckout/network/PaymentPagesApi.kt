package com.dalrotia.amadeuscheckout.network

import com.dalrotia.amadeuscheckout.datamodel.PaymentPageRequestBody
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The payment page endpoint: every action is a JSON POST to the environment's base URL.
 */
internal interface PaymentPagesApi {
    @POST(".")
    fun payAsync(@Body body: PaymentPageRequestBody): Deferred<Response<PaymentPageResponse>>
}
