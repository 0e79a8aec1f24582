/*
 * Runs as a WorkManager job that polls four API lists and posts a notification for the first item
 * dated today in each list. doWork formats today's date once and runs each check only when its
 * preference is enabled; a missing key counts as enabled. Each check fetches through Retrofit,
 * matches by date and passes a hit to sendNotification. sendNotification keeps the item's toString
 * under a per-id key so the same item is not announced twice. Any exception ends the run with
 * retry.
 */
package com.example.tellal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.awaitResponse

class TellalWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    private val apiService = ApiService.create()
    private val prefs: SharedPreferences = applicationContext.getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)

    override suspend fun doWork(): Result {
        return try {
            // isToday compares against this yyyy-MM-dd string as a prefix, and checkEarthquakes
            // turns it into a dotted form.
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val today = sdf.format(Date())

            if (prefs.getBoolean("notif_quakes", true)) checkEarthquakes(today)
            if (prefs.getBoolean("notif_announcements", true)) checkAnnouncements(today)
            if (prefs.getBoolean("notif_deaths", true)) checkDeaths(today)
            if (prefs.getBoolean("notif_blood", true)) checkBloodNeeds(today)

            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }

    private suspend fun checkEarthquakes(today: String) {
        val response = apiService.getEarthquakes().awaitResponse()
        // A non-success HTTP response is ignored and the run still succeeds; only a thrown
        // exception leads to retry.
        if (response.isSuccessful) {
            val quakes = response.body() ?: emptyList()
            // yyyy-MM-dd becomes yyyy.MM.dd. The match uses equality, so a tarih value that also
            // holds a time part never matches.
            val todayFormatted = today.replace("-", ".")
            val todayQuake = quakes.find { it.tarih == todayFormatted }
            // This is the only call that passes a target category; MainActivity receives it as the
            // target_category extra.
            todayQuake?.let { sendNotification(10, "Yeni Deprem! ⚠️", "${it.yer} - Şiddet: ${it.buyukluk}", "Toplanma Alanları", it) }
        }
    }

    private suspend fun checkAnnouncements(today: String) {
        val response = apiService.getAnnouncements().awaitResponse()
        if (response.isSuccessful) {
            val list = response.body() ?: emptyList()
            val todayItem = list.find { it.isToday(today) }
            todayItem?.let { sendNotification(11, "Yeni Belediye Duyurusu 📢", it.title ?: "Yeni bir duyuru eklendi.", item = it) }
        }
    }

    private suspend fun checkDeaths(today: String) {
        val response = apiService.getDeaths().awaitResponse()
        if (response.isSuccessful) {
            val list = response.body() ?: emptyList()
            val todayItem = list.find { it.isToday(today) }
            todayItem?.let { sendNotification(12, "Vefat İlanı 🙏", it.title ?: "Yeni bir vefat haberi paylaşıldı.", item = it) }
        }
    }

    private suspend fun checkBloodNeeds(today: String) {
        val response = apiService.getBloodNeeds().awaitResponse()
        if (response.isSuccessful) {
            val list = response.body() ?: emptyList()
            val todayItem = list.find { it.isToday(today) }
            todayItem?.let { sendNotification(13, "Acil Kan Bağışı! 🩸", it.title ?: "Acil kan ihtiyacı bulunmaktadır.", item = it) }
        }
    }

    /**
     * Uses eklenmeTarihi.dateValue when present and falls back to date. A prefix match lets full
     * timestamps that start with today's date count. If both are null, the result is false.
     */
    private fun Announcement.isToday(today: String): Boolean {
        val dateValue = this.eklenmeTarihi?.dateValue ?: this.date
        return dateValue != null && dateValue.startsWith(today)
    }

    private fun sendNotification(id: Int, title: String, message: String, targetCategory: String? = null, item: Any) {
        // Aynı öğe her çalışmada yeniden bildirilmez
        if (prefs.getString("notified_$id", null) == item.toString()) return
        // The item is marked before the notification is built, so a failure after this point still
        // suppresses it on the next run.
        prefs.edit().putString("notified_$id", item.toString()).apply()
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "tellal_notifications"

        // Notification channels exist only on O and later. Creating one again with the same id
        // does not reset the user's channel settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Tellal Bildirimleri", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("target_category", targetCategory)
        }

        // Using id as the request code gives each category its own PendingIntent, and
        // FLAG_UPDATE_CURRENT swaps in the latest extras.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, id, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.tellallogooo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // Reusing the id replaces any earlier notification of the same type that is still showing.
        notificationManager.notify(id, notification)
    }
}
