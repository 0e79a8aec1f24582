/*
 * Gson model for one death notice. Each field also accepts the listed alternate JSON keys, and a
 * missing key leaves it null.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class Death(
    @SerializedName(value = "name", alternate = ["title", "baslik", "ad_soyad"])
    val name: String?,

    @SerializedName(value = "link", alternate = ["url", "href"])
    val link: String?,

    @SerializedName(value = "death_date", alternate = ["tarih", "date"])
    val deathDate: String?
)
