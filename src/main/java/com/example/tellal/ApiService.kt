/*
 * Retrofit interface for the backend: each method maps a GET path to a typed Call that Gson parses
 * from JSON. create() builds the client with timeouts and logging, and callers run the returned
 * Calls themselves.
 */
package com.example.tellal

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {
    /**
     * Relative paths are resolved against BASE_URL. Retrofit requires that URL to end in "/", or
     * build() throws.
     */
    @GET("duyurular") fun getAnnouncements(): Call<List<Announcement>>
    @GET("yerler") fun getRestaurants(): Call<List<Announcement>>
    @GET("vefatlar") fun getDeaths(): Call<List<Announcement>>
    @GET("kan-bagisi") fun getBloodNeeds(): Call<List<Announcement>>
    @GET("eczaneler") fun getPharmacies(): Call<List<Announcement>>
    @GET("ekonomi") fun getExchangeRates(): Call<List<ExchangeRate>>
    @GET("depremler") fun getEarthquakes(): Call<List<Earthquake>>
    @GET
    fun getWeather(@Url url: String): Call<WeatherResponse>

    companion object {
        // Read once, when the companion object is first used.
        private val BASE_URL = Keys.apiUrl

        fun create(): ApiService {
            val logging = HttpLoggingInterceptor()
            // BODY level logs the headers and bodies of every request and response.
            logging.level = HttpLoggingInterceptor.Level.BODY

            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()

            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
