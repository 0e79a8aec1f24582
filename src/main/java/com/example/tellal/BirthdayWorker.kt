/*
 * Runs as a background job that reads a saved birthday from the TellalPrefs preferences and posts
 * a congratulation notification when that value begins with today's day and month. doWork builds
 * today's date as dd/MM and compares it by prefix. sendNotification creates the channel on Android
 * 8.0 and later, then posts the notification.
 */
package com.example.tellal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BirthdayWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val sharedPref = applicationContext.getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)
        // A missing key falls back to the empty string, which skips the date check and still
        // reports success.
        val userBirthday = sharedPref.getString("user_birthday", "")

        if (!userBirthday.isNullOrEmpty()) {
            // For example, on 5 March todayStr is "05/03", so a stored "05/03/1990" matches, but
            // "5/3/1990" does not.
            val sdf = SimpleDateFormat("dd/MM", Locale.getDefault())
            val todayStr = sdf.format(Date())

            // Doğum günü bugünün tarihiyle (gün/ay) başlıyorsa bildirimi gönder
            if (userBirthday.startsWith(todayStr)) {
                sendNotification()
            }
        }

        return Result.success()
    }

    private fun sendNotification() {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "birthday_channel"

        // Channels exist only from API 26. Re-creating an existing channel on every run is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Doğum Günü Kutlaması", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle("İyi ki Doğdun! 🎉")
            .setContentText("Bugün senin günün! Tellal ailesi olarak yeni yaşını kutlarız. 🎂")
            .setSmallIcon(R.drawable.tellallogooo)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // A fixed id means a later birthday post replaces the earlier one instead of stacking.
        notificationManager.notify(1, notification)
    }
}
