package com.example.tellal

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Stands in for the app's server and the weather service in tests: one MockWebServer for the whole run,
// since ApiService reads Keys.apiUrl once. Each test sets the answers of the routes it needs.
object TestServer {
    /**
     * Concurrent collections, since the dispatcher runs on MockWebServer's threads while tests
     * read them on the test thread.
     */
    val routes = ConcurrentHashMap<String, MockResponse>()
    val requested = CopyOnWriteArrayList<String>()

    private val server by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // The route is the path without its query or leading slash, so
                    // "/v1/forecast?lat=1" becomes "v1/forecast".
                    val route = request.path.substringBefore('?').removePrefix("/")
                    requested += route
                    return routes[route] ?: MockResponse().setResponseCode(404)
                }
            }
            start()
            // Both services point at this one server; the properties are set before the app first
            // reads them.
            System.setProperty("tellal.api.url", url("/").toString())
            System.setProperty("tellal.weather.url", url("/").toString())
        }
    }

    fun answer(vararg bodies: Pair<String, String>) {
        // Touching server starts it and sets the URLs before the first launch.
        server
        routes.clear()
        requested.clear()
        // Every body is answered with 200, the same response for each request to that route.
        bodies.forEach { (route, body) -> routes[route] = MockResponse().setBody(body) }
    }
}

// MainActivity as a user starts it, with the given views (cards, buttons) clicked one after another.
fun launchMain(vararg clicks: Int): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    for (id in clicks) {
        // Views of the next screen appear only after its fragment commit runs.
        idleUntil { activity.findViewById<View>(id) != null }
        activity.findViewById<View>(id).performClick()
    }
    return activity
}

// The screen below MainActivity's header: the fragment that is shown.
fun MainActivity.shown(): ViewGroup = findViewById(R.id.fragment_container)

// Runs the main looper (and its frames) until Retrofit's callbacks have brought what the check waits for.
fun idleUntil(check: () -> Boolean) {
    // Up to 200 rounds of 20 ms idle and 20 ms sleep, about 8 seconds; on timeout it returns
    // quietly and the caller's assertion fails.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (check()) return
        Thread.sleep(20)
    }
}

// The texts that a user sees in the view, top to bottom.
fun shownTexts(view: View): List<String> = when {
    // A hidden view hides its children too, so none of their text counts.
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotEmpty() -> listOf(view.text.toString())
    else -> emptyList()
}

/**
 * Waiting first, then asserting, makes a timeout fail with the texts actually shown.
 */
fun assertShows(expected: List<String>, view: () -> View) {
    idleUntil { shownTexts(view()) == expected }
    assertEquals(expected, shownTexts(view()))
}
