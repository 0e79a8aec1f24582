/*
 * Gson model that maps the JSON current_weather object onto current.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class WeatherResponse(
    @SerializedName("current_weather")
    val current: CurrentWeather?
)
