/*
 * Checks that setting a CalDAV URL makes the app enqueue the unique work task-sync, and that
 * turning caldavTaskSync off cancels it. waitForSync polls WorkManager every 100 ms for up to 10
 * s.
 */
package com.syvilin.app.tasks

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.syvilin.app.SyviLinApp
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The hourly background task sync follows the settings from the app's start.
@RunWith(RobolectricTestRunner::class)
class TaskSyncerTest {
    private val app = RuntimeEnvironment.getApplication() as SyviLinApp
    private val work = WorkManager.getInstance(app)

    private fun waitForSync(state: WorkInfo.State) {
        repeat(100) {
            if (work.getWorkInfosForUniqueWork("task-sync").get().singleOrNull()?.state == state) return
            Thread.sleep(100)
        }
        error("task-sync: ${work.getWorkInfosForUniqueWork("task-sync").get()}")
    }

    @Test fun settingACalDavServerSchedulesTheSyncAndTurningItOffCancelsIt() = runBlocking {
        val store = app.container.settingsStore
        store.update { it.copy(export = it.export.copy(caldavUrl = "https://dav.example.com/tasks/")) }
        waitForSync(WorkInfo.State.ENQUEUED)
        // The URL stays set; clearing only the flag is enough to cancel the work.
        store.update { it.copy(export = it.export.copy(caldavTaskSync = false)) }
        waitForSync(WorkInfo.State.CANCELLED)
    }
}
