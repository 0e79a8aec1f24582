/*
 * Gson model for one earthquake entry. yer, buyukluk and tamTarih accept alternate JSON keys,
 * while saat, tarih and link match only their own key. EarthquakeWorker compares tarih with today
 * and stores toString of the whole entry.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class Earthquake(
    @SerializedName(value = "yer", alternate = ["title", "location"])
    val yer: String?,

    @SerializedName(value = "buyukluk", alternate = ["mag", "magnitude"])
    val buyukluk: String?,

    @SerializedName("saat")
    val saat: String?,

    @SerializedName("tarih")
    val tarih: String?,

    @SerializedName(value = "tam_tarih", alternate = ["date", "time"])
    val tamTarih: String?,

    @SerializedName("eklenme_tarihi")
    val eklenmeTarihi: MongoDate? = null,

    @SerializedName("link")
    val link: String?
)
