/*
 * Gson envelope whose announcement list may arrive under one of three keys, alongside a status and
 * a total.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class NewsResponse(
    @SerializedName("news") val news: List<Announcement>?,
    @SerializedName("deaths") val deaths: List<Announcement>?,
    @SerializedName("data") val data: List<Announcement>?,
    @SerializedName("status") val status: String?,
    @SerializedName("total") val total: Int?
) {
    /**
     * Takes the first non-null of news, deaths and data. A present but empty news list still wins,
     * and if all three are null the result is an empty list.
     */
    fun getList(): List<Announcement> = news ?: deaths ?: data ?: emptyList()
}
