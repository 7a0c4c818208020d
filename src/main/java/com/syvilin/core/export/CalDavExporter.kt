/*
 * Turns a meeting and its action items into iCalendar objects and uploads each one with an HTTP
 * PUT to a CalDAV collection. It can also check the connection with a PROPFIND. export builds the
 * bodies through Ical and hands each to put. put adds a trailing slash to the collection URL,
 * sends the request through the authenticated client and turns non-2xx codes into messages via
 * davError.
 */
package com.syvilin.core.export

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Push an event and/or tasks to a CalDAV server over plain HTTP PUT (iCalendar events and VTODO tasks are both just
 * `PUT collection/uid.ics`). Authenticates with Basic or Digest.
 */
class CalDavExporter(
    client: OkHttpClient,
    val eventsUrl: String,
    tasksUrl: String,
    username: String,
    password: String?,
) {
    /**
     * When no tasks URL is set, tasks go to the event calendar.
     */
    val tasksUrl: String = tasksUrl.ifBlank { eventsUrl }

    /**
     * Builds a copy of the caller's client with the authenticator added, so the passed-in client
     * is left unchanged.
     */
    val http: OkHttpClient = client.newBuilder()
        .authenticator(BasicOrDigestAuthenticator(username, password)).build()

    suspend fun export(meeting: Meeting, summary: String, includeEvent: Boolean, includeTasks: Boolean): ExportResult {
        // This check runs first, so nothing is sent when no calendar is set. tasksUrl needs no
        // check because it falls back to eventsUrl.
        if (eventsUrl.isBlank()) throw ExportException("Set your CalDAV calendar URL (e.g. Baikal) in Settings.", null)
        var events = 0
        var tasks = 0

        if (includeEvent) {
            // The UID depends only on the meeting id, so exporting the same meeting again PUTs to
            // the same resource and replaces it.
            val uid = "syvilin-meeting-${meeting.id}"
            val now = System.currentTimeMillis()
            // A 0 ms or negative duration still gives a DTEND one minute after DTSTART.
            val dur = meeting.durationMs.coerceAtLeast(60_000L)
            put(eventsUrl, uid, Ical.calendar("VEVENT", listOf(
                "UID" to uid, "DTSTAMP" to Ical.utc(now),
                "DTSTART" to Ical.utc(meeting.createdAt), "DTEND" to Ical.utc(meeting.createdAt + dur),
                "SUMMARY" to Ical.escape(meeting.title), "DESCRIPTION" to Ical.escape(summary),
                "CATEGORIES" to "SyviLin",
            )))
            events++
        }
        if (includeTasks) {
            // Null insights give zero tasks. Each item is its own PUT, so a failure throws
            // mid-loop with earlier tasks already saved.
            for (item in meeting.insights?.actionItems.orEmpty()) {
                put(tasksUrl, Ical.taskUid(item, meeting), Ical.task(meeting, item, System.currentTimeMillis()))
                tasks++
            }
        }

        // For example, the event plus 3 tasks gives "Saved the meeting event and 3 tasks to your
        // calendar".
        val parts = listOfNotNull(
            if (events > 0) "the meeting event" else null,
            if (tasks > 0) "$tasks task${if (tasks == 1) "" else "s"}" else null,
        )
        // Reached when both flags are off, or when only tasks were asked for but there are no
        // action items.
        if (parts.isEmpty()) throw ExportException("Nothing to export: turn on the event or tasks, or generate action items first.", null)
        return ExportResult("Saved ${parts.joinToString(" and ")} to your calendar", null)
    }

    suspend fun put(collection: String, uid: String, body: String) {
        val req = Request.Builder().url(collection(collection) + uid + ".ics")
            .method("PUT", body.toRequestBody("text/calendar; charset=utf-8".toMediaType()))
            .build()
        val (code, _) = send(http, req, "your CalDAV server")
        // Any status outside 200..299 throws; 201 and 204 count as success.
        if (code !in 200..299) throw ExportException(davError(code), null)
    }

    /** Writes a single action item as a VTODO into the tasks collection. */
    suspend fun putTask(meeting: Meeting, item: ActionItem, now: Long) {
        put(tasksUrl, Ical.taskUid(item, meeting), Ical.task(meeting, item, now))
    }

    /** Verify credentials + the calendar URL by issuing a PROPFIND. */
    suspend fun test(): ExportResult {
        val collection = collection(eventsUrl)
        val body = """<?xml version="1.0"?><d:propfind xmlns:d="DAV:"><d:prop><d:displayname/></d:prop></d:propfind>"""
        // Depth 0 limits the query to the collection itself.
        val req = Request.Builder().url(collection)
            .header("Depth", "0")
            .method("PROPFIND", body.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .build()
        val (code, _) = send(http, req, "your CalDAV server")
        if (code !in 200..299) throw ExportException(davError(code), null)
        return ExportResult("Calendar connection works", null)
    }

    companion object {
        @JvmStatic
        fun collection(raw: String): String {
            val u = raw.trim()
            // The parsed URL is only used to validate; the trimmed string is what gets returned.
            u.toHttpUrlOrNull() ?: throw ExportException("The CalDAV URL is not valid: $u", null)
            return if (u.endsWith("/")) u else "$u/"
        }

        @JvmStatic
        fun davError(code: Int): String = when (code) {
            401 -> "The CalDAV server rejected the username or password."
            403 -> "The CalDAV server refused the change. Does this calendar accept tasks (VTODO)?"
            404 -> "Calendar not found. For Baikal use https://<server>/dav.php/calendars/<user>/<calendar>/"
            415 -> "This calendar does not accept that item type. Use a separate tasks calendar for action items."
            else -> "CalDAV error $code"
        }
    }
}
