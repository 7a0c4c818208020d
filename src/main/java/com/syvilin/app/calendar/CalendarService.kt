package com.syvilin.app.calendar

import android.content.Intent
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import com.syvilin.app.data.ExportSecret
import com.syvilin.app.data.SecretStore
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.calendar.CalDavCalendar
import com.syvilin.core.calendar.CalendarEvent
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * The meetings on the user's calendars: the phone's own (through [phone], when turned on in Settings) and a
 * CalDAV calendar (the export calendar URL, when "Use this calendar for meetings" is on).
 */
class CalendarService(
    private val http: OkHttpClient,
    val settings: () -> AppSettings,
    private val secrets: SecretStore,
    calendar: PhoneCalendar,
) {
    val phone: PhoneCalendar = calendar

    /** Whether a CalDAV calendar is set up and used for meetings. */
    val caldavEnabled: Boolean
        get() = settings().export.let { it.calendarLookup && it.caldavUrl.isNotBlank() }

    /** Whether every source in use answered the last [events] read. */
    @Volatile var lastReadOk: Boolean = true
        private set

    /** The last CalDAV answer and when it came; reused for 15 minutes unless a refresh is asked for. */
    @Volatile private var remote: Pair<Long, List<CalendarEvent>>? = null

    /**
     * Events from 12 hours ago to 24 hours ahead, from the phone calendar and CalDAV, by start. With [refresh]
     * the CalDAV calendar is asked again even when its last answer is recent.
     */
    suspend fun events(refresh: Boolean): List<CalendarEvent> = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val local = if (settings().phoneCalendar) EventsLocalRead(this@CalendarService, now)() else emptyList()
        var ok = true
        val caldav = if (!caldavEnabled) emptyList() else {
            val cached = remote?.takeIf { !refresh && now - it.first < 15 * 60_000L }
            cached?.second ?: try {
                val export = settings().export
                CalDavCalendar(http, export.caldavUrl, export.caldavUser, secrets.read(ExportSecret.CALDAV_PASSWORD.key))
                    .events(now - 12 * 60 * 60 * 1000L, now + 24 * 60 * 60 * 1000L)
                    .also { remote = now to it }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLog.w("CalDAV calendar: couldn't read events: ${e.message}")
                ok = false
                emptyList()
            }
        }
        lastReadOk = ok
        (local + caldav).sortedBy { it.start }
    }

    /** The next timed event still to start, or null. */
    suspend fun nextEvent(refresh: Boolean): CalendarEvent? {
        val now = System.currentTimeMillis()
        return events(refresh).firstOrNull { !it.allDay && it.start > now }
    }

    /** The timed event under way now that started last, or null. */
    suspend fun eventNow(): CalendarEvent? {
        val now = System.currentTimeMillis()
        return events(false).filter { !it.allDay && it.start <= now && now < it.end }.maxByOrNull { it.start }
    }

    /** Emits once at once, then whenever the phone's calendar changes. */
    val alarmAgenda: Flow<Unit> = callbackFlow {
        trySend(Unit)
        val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                trySend(Unit)
            }
        }
        val registered = runCatching {
            phone.context.contentResolver.registerContentObserver(CalendarContract.CONTENT_URI, true, observer)
        }.isSuccess
        awaitClose { if (registered) phone.context.contentResolver.unregisterContentObserver(observer) }
    }.conflate()

    /** Has the auto-recorder look at the agenda again and set its alarm from it. */
    fun reconcileAlarms() {
        val context = phone.context
        // AutoRecordReceiver by name, so the calendar doesn't wait for the receiver's class.
        context.sendBroadcast(
            Intent("com.syvilin.app.action.AUTO_RECORD_TICK")
                .setClassName(context, "com.syvilin.app.autorecord.AutoRecordReceiver"),
        )
    }
}
