package com.example.tellal

import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Shadows.shadowOf

// Stands in for the app's server and the weather service in tests: one MockWebServer for the whole run,
// since ApiService reads Keys.apiUrl once. Each test sets the answers of the routes it needs.
object TestServer {
    val routes = ConcurrentHashMap<String, MockResponse>()
    val requested = CopyOnWriteArrayList<String>()

    private val server by lazy {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val route = request.path.substringBefore('?').removePrefix("/")
                    requested += route
                    return routes[route] ?: MockResponse().setResponseCode(404)
                }
            }
            start()
            System.setProperty("tellal.api.url", url("/").toString())
            System.setProperty("tellal.weather.url", url("/").toString())
        }
    }

    fun answer(vararg bodies: Pair<String, String>) {
        server
        routes.clear()
        requested.clear()
        bodies.forEach { (route, body) -> routes[route] = MockResponse().setBody(body) }
    }

    // Runs the main looper until Retrofit's callbacks have brought what the check waits for.
    fun idleUntil(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(25)
        }
        throw AssertionError("not shown in time")
    }
}
