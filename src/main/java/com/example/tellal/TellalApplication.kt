package com.example.tellal

import android.app.Application
import androidx.work.Configuration

// WorkManager'ı ilk kullanımda bu ayarla başlatır (MainActivity'deki WorkManager.getInstance)
class TellalApplication : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
