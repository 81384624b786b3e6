/*
 * Builds one shared Retrofit instance on an OkHttp client with 30-second connect, read and write
 * timeouts, and hands out ApiService proxies from it. The HTTP client is made once when the
 * companion loads; the Retrofit object is built lazily on the first instance() call and then
 * reused.
 */
package com.talvavio.monitoringtps.data

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object{
        private var retrofit: Retrofit? = null
        private var httpClient: OkHttpClient

        init {
            httpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        private fun getClient(): Retrofit {
            // The base URL is read from the api.base.url system property only on this first build,
            // so later changes to the property have no effect.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient)
                    .baseUrl(System.getProperty("api.base.url", "https://service.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }

        /**
         * Each call makes a new proxy, but all of them share one Retrofit and HTTP client.
         */
        fun instance(): ApiService = getClient().create(ApiService::class.java)
    }
}
