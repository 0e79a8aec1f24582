/*
 * Hosts the single fragment container and picks the first screen from the launching intent. On a
 * fresh start it also schedules two background workers and asks for missing runtime permissions.
 * The navigation buttons and the first screen all go through loadFragment, which swaps fragments
 * inside fragment_container. A weather summary is fetched asynchronously through ApiService on
 * every creation and written into two header TextViews when the call returns.
 */
package com.example.tellal

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.Calendar
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * One client is created per activity instance at construction, so a recreated activity builds
     * a new one.
     */
    private val apiService = ApiService.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_main)

        val btnProfile = findViewById<ImageView>(R.id.profile_circle)
        val btnSettings = findViewById<ImageView>(R.id.btn_settings)
        // A target_category extra opens that category's announcements directly instead of the
        // menu.
        val targetCategory = intent.getStringExtra("target_category")

        // This block is skipped on recreation, since the fragment manager restores the shown
        // fragment and the unique work names already hold the schedules.
        if (savedInstanceState == null) {
            if (targetCategory != null) {
                loadFragment(AnnouncementsFragment.newInstance(targetCategory), false)
            } else {
                loadFragment(AnnouncementMenuFragment(), false)
            }
            setupTellalWorker()
            setupBirthdayWorker()
            checkPermissions()
        }

        // Tapping the profile icon pushes a new menu onto the back stack even when the menu is
        // already showing.
        btnProfile.setOnClickListener { loadFragment(AnnouncementMenuFragment()) }
        btnSettings.setOnClickListener { loadFragment(SettingsFragment()) }

        // API Bağlantılı Hava Durumu Yükle
        fetchWeather()
    }

    private fun fetchWeather() {
        val tvTemp = findViewById<TextView>(R.id.tv_weather_temp)
        val tvDesc = findViewById<TextView>(R.id.tv_weather_desc)
        // Ceyhan koordinatları (37.0247, 35.8142)
        val url = (System.getProperty("tellal.weather.url") ?: "https://api.open-meteo.com/") + "v1/forecast?latitude=${Keys.ceyhanLat}&longitude=${Keys.ceyhanLon}&current_weather=true&timezone=Europe%2FIstanbul"

        // Retrofit on Android delivers these callbacks on the main thread, which is why the views
        // are set directly.
        apiService.getWeather(url).enqueue(object : Callback<WeatherResponse> {
            override fun onResponse(call: Call<WeatherResponse>, response: Response<WeatherResponse>) {
                // An error status or an empty body leaves both views unchanged. A missing weather
                // code falls back to 0.
                if (response.isSuccessful && response.body() != null) {
                    val current = response.body()!!.current
                    tvTemp.text = "${current?.temperature?.toInt()}°C"
                    tvDesc.text = getWeatherEmoji(current?.weatherCode ?: 0)
                }
            }
            override fun onFailure(call: Call<WeatherResponse>, t: Throwable) {
                // Only the temperature shows the failure, and the description keeps its previous
                // text.
                tvTemp.text = "--°C"
            }
        })
    }

    /**
     * Maps a numeric weather code to an emoji: 63 gives a rain cloud and 2 gives a sun behind a
     * cloud. Code 0 and any code not listed both give the sun.
     */
    private fun getWeatherEmoji(code: Int): String {
        return when (code) {
            0 -> "☀️"
            1, 2, 3 -> "⛅"
            45, 48 -> "🌫️"
            51, 53, 55 -> "🌦️"
            61, 63, 65 -> "🌧️"
            71, 73, 75 -> "❄️"
            95, 96, 99 -> "⛈️"
            else -> "☀️"
        }
    }

    private fun checkPermissions() {
        val list = mutableListOf<String>()
        // Notifications need a runtime grant only from API 33, so earlier versions leave that
        // permission out of the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) list.add("android.permission.POST_NOTIFICATIONS")
        list.add("android.permission.ACCESS_FINE_LOCATION")
        list.add("android.permission.ACCESS_COARSE_LOCATION")

        val missing = list.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // Only ungranted permissions are requested, under request code 101, and nothing is shown
        // when all are granted.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(this, missing.toTypedArray(), 101)
    }

    private fun setupBirthdayWorker() {
        val current = Calendar.getInstance()
        // Targets 00:01:00 today in the device time zone.
        val due = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 1); set(Calendar.SECOND, 0) }
        // If that time has passed, the target moves to tomorrow. For example, at 15:30 the first
        // run is due in about 8 h 31 min, and then every 24 h.
        if (due.before(current)) due.add(Calendar.HOUR_OF_DAY, 24)
        val delay = due.timeInMillis - current.timeInMillis
        val work = PeriodicWorkRequestBuilder<BirthdayWorker>(24, TimeUnit.HOURS).setInitialDelay(delay, TimeUnit.MILLISECONDS).build()
        // UPDATE replaces the stored request on each fresh start, so the initial delay is
        // recomputed. The unique name keeps a second chain from ever being created.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("birthday_work", ExistingPeriodicWorkPolicy.UPDATE, work)
    }

    private fun setupTellalWorker() {
        // 30 dakikada bir çalışır
        val work = PeriodicWorkRequestBuilder<TellalWorker>(30, TimeUnit.MINUTES).setInitialDelay(10, TimeUnit.SECONDS).build()
        // KEEP leaves an already scheduled tellal_work untouched, so a fresh start does not reset
        // its timer. The 10 s delay applies only when it is first enqueued.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("tellal_work", ExistingPeriodicWorkPolicy.KEEP, work)
    }

    // İlk ekran geri yığınına eklenmez: geri tuşu onda uygulamayı kapatır
    private fun loadFragment(f: Fragment, addToBackStack: Boolean = true) {
        // The first animation pair plays on replace, and the second pair plays when this
        // transaction is popped.
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down).replace(R.id.fragment_container, f).apply { if (addToBackStack) addToBackStack(null) }.commit()
    }
}
