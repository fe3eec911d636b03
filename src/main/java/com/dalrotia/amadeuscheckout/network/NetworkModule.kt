/*
 * Builds the payment pages API client once, when the module is constructed, pointed at the
 * environment's base URL. It combines an OkHttp client, a Moshi instance carrying the payment page
 * data model adapters, and a coroutine call adapter, so API methods return Deferred results that
 * callers await.
 */
package com.dalrotia.amadeuscheckout.network

import okhttp3.OkHttpClient
import com.dalrotia.amadeuscheckout.Environment
import com.dalrotia.amadeuscheckout.datamodel.PaymentPageDataModelAdapters
import java.util.concurrent.TimeUnit
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.squareup.moshi.Moshi
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class NetworkModule(environment: Environment) {
    val paymentPageApi: PaymentPagesApi

    init {

        // In OkHttp a timeout of 0 means no timeout, so only writes are cut off, after 30 seconds,
        // and failed connections are retried.
        val client =  OkHttpClient().newBuilder()
            .connectTimeout(0, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        val moshi = Moshi.Builder()
            .add(PaymentPageDataModelAdapters())
            .build()

        paymentPageApi = Retrofit.Builder()
            .client(client)
            .baseUrl(environment.url)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
            .create(PaymentPagesApi::class.java)
    }
}
