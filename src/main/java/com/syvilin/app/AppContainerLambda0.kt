package com.syvilin.app

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.launch

class AppContainerLambda0(private val c: AppContainer) : Function1<String, Unit> {
    override fun invoke(meetingId: String) {
                // Speaker identification needs the diarization pack.
                if (c.speakerPackMissing) c.models.downloadDiarization()
                // The schedule's starting value is read once here, so the coroutine works on this
                // snapshot.
                val starting = c.autoRecorder.starting
                // Follow the meeting when this recording came from the schedule, or when a
                // calendar source is on (calDAV, or the phone calendar with READ_CALENDAR granted).
                if (starting != null || c.calendar.caldavEnabled || c.calendar.settings()
                        .phoneCalendar && ContextCompat.checkSelfPermission(
                        c.calendar.phone.context, Manifest.permission.READ_CALENDAR,
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    c.scope.launch {
                        runRecorderCoroutine(c, meetingId, starting)
                    }
                }
            }
}
