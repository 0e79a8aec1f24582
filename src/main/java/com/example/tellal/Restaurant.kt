/*
 * Gson model of a restaurant that accepts varied key names for each of its five string fields. A
 * field found under none of its names is null.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class Restaurant(
    @SerializedName(value = "name", alternate = ["title", "baslik", "ad", "name_tr", "isim"]) val name: String?,
    @SerializedName(value = "address", alternate = ["adres", "content", "description", "location"]) val address: String?,
    @SerializedName(value = "google_maps_url", alternate = ["map", "url", "href", "link"]) val googleMapsUrl: String?,
    @SerializedName(value = "rating", alternate = ["puan", "star", "stars"]) val rating: String?,
    @SerializedName(value = "created_at", alternate = ["tarih", "date", "time"]) val createdAt: String?
)
