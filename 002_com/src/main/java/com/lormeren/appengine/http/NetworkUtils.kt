/*
 * Static helpers that build the Retrofit client for the remote service and test whether its host
 * name resolves; they share no state.
 */
package com.lormeren.appengine.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

class NetworkUtils {
    companion object {

        /**
         * Every call builds a new Retrofit and OkHttp client with Gson conversion, so callers
         * wanting reuse must keep the result.
         */
        fun getRetrofitInstance() =
            Retrofit
                .Builder()
                .baseUrl("https://qa-environment.example")
                .client(createOkHttp())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        
        private fun createOkHttp() =
            OkHttpClient.Builder().apply {
                // Read, connect and write each fail after one second.
                readTimeout(1L, TimeUnit.SECONDS)
                connectTimeout(1L, TimeUnit.SECONDS)
                writeTimeout(1L, TimeUnit.SECONDS)
            }.build()

        fun isDNSReachable(): Boolean {
            return try {
                InetAddress.getByName("qa-environment.example") != null
            }catch (e: UnknownHostException) {
                false
            }
        }
    }
}
