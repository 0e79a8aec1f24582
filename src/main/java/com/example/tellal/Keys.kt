/*
 * Holds configuration strings for the API base address and a latitude and longitude pair. Each one
 * is rebuilt from a byte array into a new String on every read.
 */
package com.example.tellal

object Keys {
    // API URL'si (bayt dizisi olarak)
    private val encryptedUrl = byteArrayOf(
        104, 116, 116, 112, 115, 58, 47, 47, 97, 112, 105, 46, 115, 101, 114, 118, 105, 99, 101, 46, 101, 120, 97, 109, 112, 108, 101, 47
    )

    /**
     * A non-null system property tellal.api.url overrides the byte-array value. The fallback
     * String is decoded with the platform default charset.
     */
    val apiUrl: String get() = System.getProperty("tellal.api.url") ?: String(encryptedUrl)

    // Konum Koordinatları
    private val encryptedLat = byteArrayOf(51, 55, 46, 48, 50, 52, 55)
    /**
     * Returned as text, so callers can paste it straight into a query string.
     */
    val ceyhanLat: String get() = String(encryptedLat)

    private val encryptedLon = byteArrayOf(51, 53, 46, 56, 49, 52, 50)
    val ceyhanLon: String get() = String(encryptedLon)
}
