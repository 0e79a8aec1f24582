/*
 * Gson wrapper for the earthquake list under "result"; the list is null when the key is absent.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class EarthquakeResponse(
    @SerializedName("result")
    val result: List<Earthquake>?
)
