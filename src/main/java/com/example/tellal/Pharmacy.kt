/*
 * Gson model of a pharmacy whose three fields each accept several alternative JSON key names, so
 * differently shaped sources map to one type. A field found under none of its names stays null.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class Pharmacy(
    @SerializedName(value = "name", alternate = ["title", "baslik", "eczane_adi", "ad"]) val name: String?,
    @SerializedName(value = "address", alternate = ["adres", "content", "description"]) val address: String?,
    @SerializedName(value = "phone", alternate = ["telefon", "tel", "numara", "date"]) val phone: String?
)
