package com.syvilin.core.tasks

import com.syvilin.core.calendar.CalDavTasks
import com.syvilin.core.calendar.IcsTask
import com.syvilin.core.export.CalDavExporter
import com.syvilin.core.export.ExportException
import com.syvilin.core.export.Ical
import com.syvilin.core.export.send
import com.syvilin.core.model.Meeting
import com.syvilin.core.store.MeetingRepository
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Two-way sync of action items with CalDAV tasks: what to change, and applying it to a meeting. */
object TaskSync {

    /** A `calendar-data` element, whatever its namespace prefix; group 1 holds its escaped text. */
    private val DATA = Regex("<(?:[\\w-]+:)?calendar-data\\b[^>]*>(.*?)</(?:[\\w-]+:)?calendar-data>", RegexOption.DOT_MATCHES_ALL)

    /**
     * Syncs the action items of [meetings] with the tasks collection of [dav] ([plan]): pushed items are PUT,
     * and each change is written to its meeting ([apply]). Returns the changes made.
     */
    suspend fun sync(dav: CalDavExporter, meetings: MeetingRepository, all: Boolean, now: Long): List<Change> {
        val changes = plan(meetings.all(), tasks(dav).associateBy(IcsTask::uid), all)
        for (change in changes) {
            if (change is Change.Push) {
                val meeting = meetings.get(change.meetingId) ?: continue
                val item = meeting.insights?.actionItems?.firstOrNull { it.id == change.itemId } ?: continue
                dav.putTask(meeting, item, now)
            }
            meetings.update(change.meetingId) { apply(it, change, now) }
        }
        return changes
    }

    /** Every VTODO in the tasks collection of [dav], through a calendar-query REPORT. */
    private suspend fun tasks(dav: CalDavExporter): List<IcsTask> {
        val body = """<?xml version="1.0" encoding="utf-8"?>""" +
            """<c:calendar-query xmlns:d="DAV:" xmlns:c="urn:ietf:params:xml:ns:caldav">""" +
            """<d:prop><c:calendar-data/></d:prop><c:filter><c:comp-filter name="VCALENDAR">""" +
            """<c:comp-filter name="VTODO"/></c:comp-filter></c:filter></c:calendar-query>"""
        val request = Request.Builder().url(CalDavExporter.collection(dav.tasksUrl))
            .header("Depth", "1")
            .method("REPORT", body.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .build()
        val (code, answer) = send(dav.http, request, "your CalDAV server")
        if (code !in 200..299) throw ExportException(CalDavExporter.davError(code), null)
        return DATA.findAll(answer).flatMap { CalDavTasks(it) }.toList()
    }

    /**
     * The changes for the action items of [meetings] against the server's [remote] tasks, keyed by UID.
     * A task changed on the server since the item was last synced or edited is pulled (or only marked
     * synced when it already matches); otherwise an item never synced, edited since, or every item
     * with [all], is pushed. A task deleted on the server is not pushed again unless edited.
     */
    fun plan(meetings: List<Meeting>, remote: Map<String, IcsTask>, all: Boolean): List<Change> =
        meetings.flatMap { m ->
            m.insights?.actionItems.orEmpty().mapNotNull { item ->
                val task = remote[Ical.taskUid(item, m)]
                when {
                    task != null && task.lastModified > maxOf(item.syncedAt, item.updatedAt) ->
                        if (task.done == item.done && task.summary == item.task && task.dueIso == item.dueDateIso) Change.Mark(m.id, item.id)
                        else Change.Pull(m.id, item.id, task.done, task.summary, task.dueIso)
                    all || item.syncedAt == 0L || item.updatedAt > item.syncedAt -> Change.Push(m.id, item.id)
                    else -> null
                }
            }
        }

    /** [meeting] with [change] applied at [now]: a Pull takes the server's state; every change marks the item synced. */
    fun apply(meeting: Meeting, change: Change, now: Long): Meeting {
        val insights = meeting.insights ?: return meeting
        return meeting.copy(insights = insights.copy(actionItems = insights.actionItems.map { item ->
            when {
                item.id != change.itemId -> item
                change is Change.Pull -> item.copy(
                    done = change.done, task = change.task, dueDate = change.dueIso, dueDateIso = change.dueIso,
                    updatedAt = now, syncedAt = now,
                )
                else -> item.copy(syncedAt = now)
            }
        }))
    }

    /** One edit to an action item, keyed by meeting and item id. */
    sealed interface Change {
        val meetingId: String
        val itemId: String

        data class Push(override val meetingId: String, override val itemId: String) : Change

        data class Mark(override val meetingId: String, override val itemId: String) : Change

        /**
         * Pull carries the item's incoming state: done flag, task text, and due date (null when
         * none).
         */
        data class Pull(
            override val meetingId: String,
            override val itemId: String,
            val done: Boolean,
            val task: String,
            val dueIso: String?,
        ) : Change
    }
}
