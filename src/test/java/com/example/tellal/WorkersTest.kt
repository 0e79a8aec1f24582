/*
 * Runs TellalWorker and BirthdayWorker once each through a real WorkManager against TestServer
 * answers. It then reads the posted notifications as a map from id to "title / text". Item dates
 * are built from the current clock, so items dated today are posted and fixed past dates are
 * skipped. Shared preferences switch single checks off or hold the birthday the greeting depends
 * on.
 */
package com.example.tellal

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The background workers that MainActivity schedules, run as WorkManager runs them, and what they post.
@RunWith(RobolectricTestRunner::class)
class WorkersTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)
    private val notifications = context.getSystemService(NotificationManager::class.java)

    /**
     * Formats now plus whole days in the default locale. For example, "dd/MM" with plusDays 1
     * gives tomorrow's day and month, since 86_400_000 ms is one day.
     */
    private fun today(pattern: String, plusDays: Int = 0) =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(System.currentTimeMillis() + plusDays * 86_400_000L))

    // WorkManager still holds the application of an earlier test: it starts again on this one, through
    // TellalApplication as in the app, and runs the worker once. Retry puts it back in the queue.
    @Before
    fun startWorkManagerOnThisApplication() {
        // Clears both the cached default instance, reached by reflection, and any delegate, so the
        // next getInstance initialises again.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
    }

    private fun run(worker: Class<out ListenableWorker>): WorkInfo {
        val workManager = WorkManager.getInstance(context)
        val request = OneTimeWorkRequest.Builder(worker).build()
        workManager.enqueue(request).result.get()
        val info = { workManager.getWorkInfoById(request.id).get() }
        // Stops waiting once the work has finished, or is queued again after at least one attempt,
        // which is how a retry appears. runAttemptCount > 0 tells a retry apart from the queued
        // state before the first run.
        idleUntil { info().let { it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0 } }
        return info()
    }

    /**
     * Keys are notification ids; a missing title or text appears as "null" inside the string.
     */
    private fun posted(): Map<Int, String> = notifications.activeNotifications.associate {
        it.id to "${it.notification.extras.getCharSequence(Notification.EXTRA_TITLE)} / ${it.notification.extras.getCharSequence(Notification.EXTRA_TEXT)}"
    }

    /**
     * Each route uses its own date shape: "tarih" as yyyy.MM.dd for quakes, an ISO "date" for
     * announcements, a nested "$date" for deaths and a plain date for blood.
     */
    private fun answerEachRoute(date: String, quakeDate: String) = TestServer.answer(
        "depremler" to """[{"yer": "CEYHAN", "buyukluk": "3.2", "tarih": "$quakeDate"}]""",
        "duyurular" to """[{"title": "Su kesintisi", "date": "${date}T10:00:00"}]""",
        "vefatlar" to """[{"title": "Ahmet Yılmaz", "eklenme_tarihi": {"${'$'}date": "${date}T08:00:00.000Z"}}]""",
        "kan-bagisi" to """[{"title": "0 Rh(-) kan", "date": "$date"}]""")

    @Test
    fun tellalWorkerPostsTodaysItems() {
        answerEachRoute(today("yyyy-MM-dd"), today("yyyy.MM.dd"))
        assertEquals(WorkInfo.State.SUCCEEDED, run(TellalWorker::class.java).state)
        // One notification per route, with ids 10 to 13.
        assertEquals(mapOf(
            10 to "Yeni Deprem! ⚠️ / CEYHAN - Şiddet: 3.2",
            11 to "Yeni Belediye Duyurusu 📢 / Su kesintisi",
            12 to "Vefat İlanı 🙏 / Ahmet Yılmaz",
            13 to "Acil Kan Bağışı! 🩸 / 0 Rh(-) kan"), posted())

        // The next run of the day finds the same items: they are not posted again
        notifications.cancelAll()
        run(TellalWorker::class.java)
        assertEquals(emptyMap<Int, String>(), posted())
    }

    @Test
    fun tellalWorkerSkipsOtherDaysAndSwitchedOffChecks() {
        // The 2020 dates are never today, so nothing is posted.
        answerEachRoute("2020-01-01", "2020.01.01")
        run(TellalWorker::class.java)
        assertEquals(emptyMap<Int, String>(), posted())

        val routes = listOf("depremler", "duyurular", "vefatlar", "kan-bagisi")
        val checks = listOf(Triple("notif_quakes", "depremler", 10), Triple("notif_announcements", "duyurular", 11),
            Triple("notif_deaths", "vefatlar", 12), Triple("notif_blood", "kan-bagisi", 13))
        for ((key, route, id) in checks) {
            answerEachRoute(today("yyyy-MM-dd"), today("yyyy.MM.dd"))
            notifications.cancelAll()
            // clear() drops the keys of the previous round, so only one check is off each time;
            // the unset keys act as on, since their notifications still appear.
            prefs.edit().clear().putBoolean(key, false).commit()
            run(TellalWorker::class.java)
            // A switched-off check does not even request its route, and the list comparison also
            // fixes the order in which the routes are asked.
            assertEquals(routes - route, TestServer.requested.toList())
            assertEquals(setOf(10, 11, 12, 13) - id, posted().keys)
        }
    }

    @Test
    fun tellalWorkerRetriesWhenServerFails() {
        TestServer.answer()
        TestServer.routes["depremler"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val info = run(TellalWorker::class.java)
        // A dropped connection on the quake route makes the worker ask for a retry, leaving it
        // queued after one attempt.
        assertEquals(WorkInfo.State.ENQUEUED to 1, info.state to info.runAttemptCount)
    }

    @Test
    fun earthquakeNotificationOpensAssemblyAreas() {
        answerEachRoute(today("yyyy-MM-dd"), today("yyyy.MM.dd"))
        run(TellalWorker::class.java)
        // Reads the intent saved in the PendingIntent behind the quake notification.
        val intent = shadowOf(notifications.activeNotifications.single { it.id == 10 }.notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Toplanma Alanları", intent.getStringExtra("target_category"))

        // Started with that intent, the activity opens straight on the assembly areas list with
        // its two rows.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertShows(listOf("Ceyhan Toplanma Alanları", "CEYHAN ŞEHİR STADI", "AKTİF", "Altıocak Mh.", "AYŞE MALAZ PARKI", "AKTİF", "Şahin Özbilen Mh.")) { activity.shown() }
    }

    @Test
    fun birthdayWorkerGreetsOnlyOnTheDay() {
        // No stored birthday, and a birthday dated tomorrow, both end in success without a
        // notification.
        for (birthday in listOf(null, today("dd/MM", plusDays = 1) + "/1990")) {
            prefs.edit().putString("user_birthday", birthday).commit()
            assertEquals(WorkInfo.State.SUCCEEDED, run(BirthdayWorker::class.java).state)
        }
        assertEquals(emptyMap<Int, String>(), posted())

        // Only the day and month have to match; the year 1990 still gets the greeting under id 1.
        prefs.edit().putString("user_birthday", today("dd/MM") + "/1990").commit()
        run(BirthdayWorker::class.java)
        assertEquals(mapOf(1 to "İyi ki Doğdun! 🎉 / Bugün senin günün! Tellal ailesi olarak yeni yaşını kutlarız. 🎂"), posted())
    }
}
