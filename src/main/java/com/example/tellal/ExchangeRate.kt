/*
 * Gson model for one currency rate, with unit and price as nullable strings and an optional
 * MongoDate added timestamp.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class ExchangeRate(
    @SerializedName("birim")
    val birim: String?,

    @SerializedName("fiyat")
    val fiyat: String?,

    @SerializedName("eklenme_tarihi")
    val eklenmeTarihi: MongoDate? = null,

    @SerializedName("link")
    val link: String?
)
