/*
 * Each test sets TestServer routes to a JSON body, an HTTP error or a dropped connection. It then
 * launches MainActivity, clicks into a list if needed, and waits until the header or the fragment
 * container shows the expected text. TestServer.requested records which paths were asked for, so a
 * test can check how often a route was called.
 */
package com.example.tellal

import android.view.View
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The jobs that read the app's server and the weather service, through MainActivity as a user opens them.
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tickerShowsRatesOrWaitsForThem() {
        TestServer.answer("ekonomi" to """[{"birim": "dolar", "fiyat": "42.35"}, {"birim": "gram altin", "fiyat": "5630.10"}]""")
        val activity = launchMain()
        idleUntil { TestServer.requested.contains("ekonomi") && activity.text(R.id.tv_currency_ticker).contains("TL") }
        // Each rate becomes its unit in upper case, its price and "TL", e.g. "dolar" 42.35 gives
        // "💵 DOLAR: 42.35 TL". The rates are joined by four spaces and followed by a fixed tail.
        assertEquals(" 💵 DOLAR: 42.35 TL    🟡 GRAM ALTIN: 5630.10 TL    |  Tellal Canlı Ekonomi Takibi  |   ",
            activity.text(R.id.tv_currency_ticker))

        // Replacing only this route keeps the other answers; a 503 leaves the ticker on its
        // waiting text.
        TestServer.routes["ekonomi"] = MockResponse().setResponseCode(503)
        val waiting = launchMain()
        idleUntil { waiting.text(R.id.tv_currency_ticker) == "Ekonomi verileri şuan güncelleniyor..." }
        assertEquals("Ekonomi verileri şuan güncelleniyor...", waiting.text(R.id.tv_currency_ticker))
    }

    @Test
    fun weatherShowsTemperatureAndEmojiOrDashes() {
        TestServer.answer("v1/forecast" to """{"current_weather": {"temperature": 21.6, "weathercode": 61}}""")
        val activity = launchMain()
        idleUntil { activity.text(R.id.tv_weather_temp).isNotEmpty() }
        // 21.6 shows as "21", so the fraction is dropped, not rounded to 22; weather code 61 shows
        // the rain emoji.
        assertEquals(listOf("21°C", "🌧️"), listOf(activity.text(R.id.tv_weather_temp), activity.text(R.id.tv_weather_desc)))

        // The connection is dropped before any reply, so the call fails and the temperature shows
        // dashes.
        TestServer.routes["v1/forecast"] = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val failed = launchMain()
        idleUntil { failed.text(R.id.tv_weather_temp).isNotEmpty() }
        assertEquals("--°C", failed.text(R.id.tv_weather_temp))
    }

    @Test
    fun municipalityListShowsErrorThenRetries() {
        TestServer.answer()
        TestServer.routes["duyurular"] = MockResponse().setResponseCode(500)
        val activity = launchMain(R.id.card_municipality)
        // A 500 shows "Hata:" with the status code, next to the retry button.
        assertShows(listOf("Ceyhan Belediye Duyuruları", "Hata: 500", "Tekrar Dene")) { activity.shown() }

        TestServer.answer("duyurular" to """[
            {"title": "Su kesintisi", "date": "2026-12-09T10:00:00", "content": "Cumhuriyet Mah.", "rating": "4.5"},
            {"eklenme_tarihi": {"${'$'}date": "2026-12-08T08:30:00.000Z"}}]""")
        activity.findViewById<View>(R.id.btn_retry).performClick()
        // Dates show as dd.MM.yyyy, taken from "date" or from the nested "$date" of
        // eklenme_tarihi. The rating gets a star prefix, and the second row, which has no title,
        // shows "Bilgi".
        assertShows(listOf("Ceyhan Belediye Duyuruları", "Su kesintisi", "09.12.2026", "Cumhuriyet Mah.", "⭐ 4.5", "Bilgi", "08.12.2026")) { activity.shown() }
        // answer() cleared the request log, so this proves the retry asked for duyurular exactly
        // once.
        assertEquals(listOf("duyurular"), TestServer.requested.filter { it == "duyurular" })
    }

    @Test
    fun eachListAsksItsOwnRoute() {
        // Each list gets its own title, which shows that each list reads only its own route;
        // pharmacies and restaurants open from sub-menus.
        TestServer.answer("vefatlar" to """[{"title": "vefatlar"}]""", "eczaneler" to """[{"title": "eczaneler"}]""", "yerler" to """[{"title": "yerler"}]""")
        val deaths = launchMain(R.id.card_death)
        assertShows(listOf("Ceyhan Vefatlar", "vefatlar")) { deaths.shown() }
        val pharmacies = launchMain(R.id.card_health, R.id.card_pharmacy)
        assertShows(listOf("Ceyhan Nöbetçi Eczaneler", "eczaneler")) { pharmacies.shown() }
        val restaurants = launchMain(R.id.card_places, R.id.card_restaurants)
        assertShows(listOf("Ceyhan Restoranlar", "yerler")) { restaurants.shown() }
    }

    @Test
    fun earthquakesShowMagnitudePlaceAndTime() {
        TestServer.answer("depremler" to """[{"yer": "CEYHAN (ADANA)", "buyukluk": "3.2", "saat": "04:12:33", "tarih": "2026.12.09", "tam_tarih": "2026.12.09 04:12:33"}]""")
        val activity = launchMain(R.id.card_disaster, R.id.card_recent_earthquakes)
        // Magnitude and place are joined as "M 3.2 - CEYHAN (ADANA)". tam_tarih shows as it is,
        // and saat gets a "Saat:" prefix.
        assertShows(listOf("Ceyhan Yakındaki Depremler", "M 3.2 - CEYHAN (ADANA)", "2026.12.09 04:12:33", "Saat: 04:12:33")) { activity.shown() }
    }
}
