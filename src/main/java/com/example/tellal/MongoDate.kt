/*
 * Gson model for a date wrapped as an object under the key "$date". The backslash stops Kotlin
 * from reading the dollar sign as a string template.
 */
package com.example.tellal

import com.google.gson.annotations.SerializedName

data class MongoDate(@SerializedName("\$date") val dateValue: String?)
