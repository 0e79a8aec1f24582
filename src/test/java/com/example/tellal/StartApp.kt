package com.example.tellal

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The start (README): Robolectric, the host here, runs MainActivity for a few seconds and prints what is on
// the screen. -Dtellal.category=... opens that category, as a notification does.
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // "target_category" is the same extra that a notification's intent carries.
        System.getProperty("tellal.category")?.let { intent.putExtra("target_category", it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // 40 rounds of 100 ms, about 4 seconds: the sleep lets network threads answer, idleFor
        // runs their callbacks on the main looper.
        repeat(40) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        shownTexts(activity.window.decorView).forEach(::println)
    }
}
