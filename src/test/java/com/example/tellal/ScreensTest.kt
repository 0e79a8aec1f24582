/*
 * Drives MainActivity through its menus by clicking view ids, then reads what the fragment
 * container shows. Each launch is a fresh activity from launchMain, so every path starts at the
 * main menu. idleUntil waits out fragment transactions and callbacks before anything is compared.
 * The checks cover visible texts, adapter counts, started intents, shared preferences and the
 * default night mode. Only the item-click test puts list data on the server, on top of the empty
 * answer set before each test.
 */
package com.example.tellal

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// The screens that need no server (it answers nothing here), through MainActivity as a user opens them.
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Clears the routes and the request log before every test, so answers from an earlier test
     * cannot leak; every route then gets a 404.
     */
    @Before
    fun serverAnswersNothing() = TestServer.answer()

    /**
     * The theme buttons change the process-wide default night mode, which outlives the activity,
     * so it is reset after each test.
     */
    @After
    fun resetTheme() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    private fun MainActivity.list(): RecyclerView = findViewById(R.id.rv_announcements)

    /**
     * Waits until the RecyclerView has laid out at least one row, then returns only that first
     * row's visible texts, top to bottom.
     */
    private fun MainActivity.firstItem(): List<String> {
        idleUntil { list().childCount > 0 }
        return shownTexts(list().getChildAt(0))
    }

    @Test
    fun subMenusOpenTheirFixedLists() {
        // Each case holds the clicks from the main menu, the texts of the first row and the item
        // count. The server has no data here, so these rows come from the app itself.
        val cases = listOf(
            Triple(intArrayOf(R.id.card_health, R.id.card_health_center), listOf("Ceyhan Devlet Hastanesi", "Cumhuriyet Mah, Prof. Dr. Kemal Dal Cd. No:87"), 6),
            Triple(intArrayOf(R.id.card_places, R.id.card_parks), listOf("Murat Göğebakan Parkı", "Cumhuriyet Mah.", "⭐ 4.8"), 5),
            Triple(intArrayOf(R.id.card_places, R.id.card_accommodation), listOf("Ceyhan Öğretmen Evi", "Atatürk Caddesi üzerinde.", "⭐ 4.4"), 6),
            Triple(intArrayOf(R.id.card_places, R.id.card_petrol), listOf("Opet - Öztürk Petrol", "Altıocak, İnönü Blv. No:346", "⭐ 4.5"), 5),
            Triple(intArrayOf(R.id.card_disaster, R.id.card_assembly_areas), listOf("CEYHAN ŞEHİR STADI", "AKTİF", "Altıocak Mh."), 2),
            Triple(intArrayOf(R.id.card_accessible, R.id.card_disabled_parking), listOf("Belediye Engelli Parkı", "Belediye Yanı"), 2))
        for ((clicks, firstItem, count) in cases) {
            val activity = launchMain(*clicks)
            assertEquals(firstItem, activity.firstItem())
            // The adapter is expected to be set once a row is visible, hence the non-null
            // assertion.
            assertEquals(count, activity.list().adapter!!.itemCount)
        }
    }

    /**
     * Blood and events show a fixed message. Fault lines shows only its title and the retry button
     * inside the visible error layout.
     */
    @Test
    fun fixedMessagesAndEmptyListShowErrorLayout() {
        val blood = launchMain(R.id.card_health, R.id.card_blood)
        assertShows(listOf("Ceyhan Kan İhtiyacı", "Şu anda kan ihtiyacı bildirilmemiştir.")) { blood.shown() }
        val events = launchMain(R.id.card_places, R.id.card_events)
        assertShows(listOf("Ceyhan Etkinlikler", "Şu anda Ceyhan'da bildirilen etkinlik bulunamamıştır.")) { events.shown() }
        val faultLines = launchMain(R.id.card_disaster, R.id.card_fault_lines)
        assertShows(listOf("Ceyhan Fay Hatları", "Tekrar Dene")) { faultLines.shown() }
        assertTrue(faultLines.findViewById<View>(R.id.error_layout).isShown)
    }

    /**
     * Each path ends on the main menu, through the back-home button or, from settings, the profile
     * circle.
     */
    @Test
    fun backHomeProfileAndExit() {
        val backHome = R.id.btn_back_home
        val ways = listOf(
            intArrayOf(R.id.card_health, backHome), intArrayOf(R.id.card_places, backHome), intArrayOf(R.id.card_disaster, backHome),
            intArrayOf(R.id.card_accessible, backHome), intArrayOf(R.id.card_accessible, R.id.card_disabled_parking, backHome),
            intArrayOf(R.id.btn_settings, backHome), intArrayOf(R.id.btn_settings, R.id.profile_circle))
        for (clicks in ways) {
            val activity = launchMain(*clicks)
            // Fragment commits run on a later looper pass, so the check waits before asserting.
            idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is AnnouncementMenuFragment }
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is AnnouncementMenuFragment)
            // System back then shows one screen, not the old one over the new menu
            activity.onBackPressedDispatcher.onBackPressed()
            idleUntil { activity.shown().childCount == 1 }
            assertEquals(1, activity.shown().childCount)
        }
        // The exit button finishes the activity.
        assertTrue(launchMain(R.id.btn_exit_app).isFinishing)
        // Back on the first screen closes the app instead of leaving an empty screen
        assertTrue(launchMain().apply { onBackPressedDispatcher.onBackPressed() }.isFinishing)
    }

    @Test
    fun itemOpensMapElseLinkElseNothing() {
        // The expected intents show the rule. An https map value opens; a geo: map value falls
        // back to the https link; a row with only an ftp link opens nothing.
        TestServer.answer("duyurular" to """[
            {"title": "harita", "google_maps_url": "https://maps.example/1", "link": "https://site.example/1"},
            {"title": "link", "google_maps_url": "geo:37,35", "link": "https://site.example/2"},
            {"title": "hiçbiri", "link": "ftp://site.example/3"}]""")
        val activity = launchMain(R.id.card_municipality)
        idleUntil { activity.list().childCount == 3 }
        // Drops anything started during launch, so nextStartedActivity sees only what the clicks
        // start.
        shadowOf(activity).clearNextStartedActivities()
        val opened = (0 until 3).map {
            activity.list().getChildAt(it).performClick()
            shadowOf(activity).nextStartedActivity?.let { intent -> intent.action + " " + intent.dataString }
        }
        assertEquals(listOf("${Intent.ACTION_VIEW} https://maps.example/1", "${Intent.ACTION_VIEW} https://site.example/2", null), opened)
    }

    @Test
    fun settingsSaveSwitchesAndBirthday() {
        val activity = launchMain(R.id.btn_settings)
        idleUntil { activity.findViewById<View>(R.id.btn_save_profile) != null }
        val prefs = activity.getSharedPreferences("TellalPrefs", Context.MODE_PRIVATE)
        activity.findViewById<View>(R.id.switch_notif_announcements).performClick()
        activity.findViewById<View>(R.id.switch_notif_quakes).performClick()
        // Reading with a default of true means false can only come from a value the clicks stored.
        assertEquals(listOf(false, false), listOf(prefs.getBoolean("notif_announcements", true), prefs.getBoolean("notif_quakes", true)))

        val birthday = activity.findViewById<EditText>(R.id.et_birthday)
        val save = activity.findViewById<View>(R.id.btn_save_profile)
        birthday.setText("15/06/1990")
        save.performClick()
        assertEquals("15/06/1990", prefs.getString("user_birthday", null))
        assertEquals("Kaydedildi!", ShadowToast.getTextOfLatestToast())
        // "1/6/1990", with one-digit day and month, is rejected: the stored value stays
        // "15/06/1990" and no second toast appears.
        birthday.setText("1/6/1990")
        save.performClick()
        assertEquals("15/06/1990", prefs.getString("user_birthday", null))
        assertEquals(1, ShadowToast.shownToastCount())
        // An empty field is accepted, stores "" and shows a second toast.
        birthday.setText("")
        save.performClick()
        assertEquals("", prefs.getString("user_birthday", null))
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun settingsThemeToggleSetsNightMode() {
        val activity = launchMain(R.id.btn_settings)
        idleUntil { activity.findViewById<View>(R.id.btn_dark_theme) != null }
        val light = activity.findViewById<View>(R.id.btn_light_theme)
        activity.findViewById<View>(R.id.btn_dark_theme).performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        light.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun settingsLinksAndCredits() {
        val activity = launchMain(R.id.btn_settings)
        idleUntil { activity.findViewById<View>(R.id.tv_kvkk) != null }
        // KVKK and privacy open web pages. Credits starts no activity, so it yields null, and
        // shows a dialog tagged "credits" instead.
        val opened = listOf(R.id.tv_kvkk, R.id.tv_privacy_policy, R.id.btn_credits).map {
            activity.findViewById<View>(it).performClick()
            shadowOf(activity).nextStartedActivity?.dataString
        }
        assertEquals(listOf("https://appmaker.example/kvkk", "https://www.appmaker.example/gizlilik.html", null), opened)

        // The dialog fragment is added through a transaction, so the test waits until the tag can
        // be found.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("credits") != null }
        val credits = activity.supportFragmentManager.findFragmentByTag("credits") as CreditsDialogFragment
        val dialog = credits.requireDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The positive button dismisses the dialog, and the fragment then leaves the manager.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("credits") == null }
        assertFalse(dialog.isShowing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("credits"))
    }
}
