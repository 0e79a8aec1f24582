/*
 * Describes one announcement or place entry as Gson reads it from JSON. Each field also accepts
 * several alternative key names, so feeds with differently named keys fill the same properties.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class Announcement(
    @SerializedName(value = "title", alternate = ["baslik", "name", "isim", "ad"]) val title: String?,
    @SerializedName(value = "link", alternate = ["url", "href", "detay_link"]) val link: String? = null,
    @SerializedName(value = "content", alternate = ["icerik", "description", "address", "adres"]) val content: String? = null,
    @SerializedName(value = "date", alternate = ["tarih", "time", "created_at"]) val date: String? = null,
    @SerializedName("eklenme_tarihi") val eklenmeTarihi: MongoDate? = null,
    @SerializedName(value = "google_maps_url", alternate = ["map", "konum", "konum_linki"]) val googleMapsUrl: String? = null,
    @SerializedName(value = "rating", alternate = ["puan", "star"]) val rating: String? = null
)
