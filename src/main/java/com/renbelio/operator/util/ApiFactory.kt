package com.renbelio.operator.util

import com.renbelio.operator.data.api.OperatorApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds the gateway API on the saved server address, or on a test address before it is saved.
 * One HTTP client serves every call, since the health ping asks for a service every 12 s.
 */
@Singleton
class ApiFactory @Inject constructor(
    private val serverUrlProvider: ServerUrlProvider
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    fun createService(testUrl: String? = null): OperatorApiService =
        Retrofit.Builder()
            .baseUrl(testUrl ?: serverUrlProvider.getBaseUrl())
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(OperatorApiService::class.java)
}
