/*
 * Gson model for current weather; the JSON key "weathercode" is mapped onto weatherCode.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class CurrentWeather(
    @SerializedName("temperature") val temperature: Double,
    @SerializedName("weathercode") val weatherCode: Int
)
