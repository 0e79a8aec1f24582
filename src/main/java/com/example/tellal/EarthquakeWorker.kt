/*
 * Runs as a background coroutine job. It fetches the earthquake list, picks the first entry dated
 * today and posts a notification unless that entry was already announced. The last announced
 * entry's text is kept under "notified_2" in TellalPrefs. Any exception makes WorkManager retry
 * the job.
 */
package com.example.tellal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.awaitResponse

class EarthquakeWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val apiService = ApiService.create()

        try {
            val response = apiService.getEarthquakes().awaitResponse()
            if (response.isSuccessful) {
                // A successful response with no body counts as an empty list, so nothing is
                // announced.
                val earthquakes = response.body() ?: emptyList()

                // Bugünün tarihini al (Format: yyyy.MM.dd)
                val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                // Matching is exact string equality, so tarih must use dots and zero-padded month
                // and day.
                val todayDate = sdf.format(Date())

                // Listede bugünkü tarihe sahip bir deprem var mı diye bak
                val todayEarthquake = earthquakes.find { it.tarih == todayDate }

                // Aynı deprem her çalışmada yeniden bildirilmez
                val prefs = applicationContext.getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)
                // Since the data class text covers every field, a change in link or eklenmeTarihi
                // makes the same quake count as new.
                if (todayEarthquake != null && prefs.getString("notified_2", null) != todayEarthquake.toString()) {
                    // The marker is saved before posting, so if posting throws, the retried run
                    // will not notify again.
                    prefs.edit().putString("notified_2", todayEarthquake.toString()).apply()
                    sendEarthquakeNotification(
                        "Yeni Deprem Bildirimi! ⚠️",
                        "Yer: ${todayEarthquake.yer}\nŞiddet: ${todayEarthquake.buyukluk} - Saat: ${todayEarthquake.saat}"
                    )
                }
            }
        } catch (e: Exception) {
            // A non-successful HTTP status does not land here; it falls through to success without
            // a retry.
            return Result.retry() // Hata olursa daha sonra tekrar dene
        }

        return Result.success()
    }

    private fun sendEarthquakeNotification(title: String, message: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "earthquake_channel"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Deprem Uyarıları", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.tellallogooo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(2, notification) // ID: 2 (Doğum günü 1 idi)
    }
}
