/*
 * Builds one shared Retrofit instance on first access, using Gson to convert bodies and an OkHttp
 * client with two-minute read and connect timeouts plus a logging interceptor.
 */
package com.talvomex.data.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {
        /**
         * Stays null until the client getter first runs, then is reused by every later access.
         */
        private var retrofit: Retrofit? = null
        /**
         * Retrofit rejects a base URL that does not end in a slash. The setting talvomex.api.url
         * (a system property) points it elsewhere.
         */
        private val BASE_URL = System.getProperty("talvomex.api.url", "https://api.backend.example/")
        /**
         * In seconds, and applied to the read and connect timeouts only.
         */
        private const val TIME_OUT = 120

        val client: Retrofit
            get() {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder().baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient().build())
                        .build()
                }
                return retrofit!!
            }

        /**
         * Returns the builder without building it, because the client getter calls build() on it.
         */
        private fun httpClient(): OkHttpClient.Builder {
            return OkHttpClient.Builder().apply {
                readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                addInterceptor(loggingInterceptor)
            }
        }

        private val loggingInterceptor: HttpLoggingInterceptor
            get() = HttpLoggingInterceptor()
    }
}
