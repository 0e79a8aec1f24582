/*
 * Starts MainActivity against a server that answers nothing. Checks that the main menu is the
 * first screen and that work is queued under both unique names.
 */
package com.example.tellal

import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsMainMenuAndSchedulesWorkers() {
        TestServer.answer()
        val activity = launchMain()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is AnnouncementMenuFragment)
        val workManager = WorkManager.getInstance(activity)
        for (name in listOf("tellal_work", "birthday_work")) {
            // single() fails if a unique name holds no work or more than one.
            assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfosForUniqueWork(name).get().single().state)
        }
    }
}
