package com.syvilin.testing

import android.os.Looper
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Shadows.shadowOf

/** WorkManager for Robolectric tests (work-testing is not available). HostApp resets and initialises it for each app. */
object TestWorkManager {
    /** Its instance is static and outlives the test's application. */
    fun reset() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs [request] and waits (at most 20 s) for it to finish, letting the main looper run. */
    fun run(work: WorkManager, request: OneTimeWorkRequest): WorkInfo.State {
        work.enqueue(request).result.get()
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = work.getWorkInfoById(request.id).get()!!.state
            if (state.isFinished) return state
            Thread.sleep(100)
        }
        error("work did not finish")
    }
}
