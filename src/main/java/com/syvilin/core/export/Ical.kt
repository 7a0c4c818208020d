package com.syvilin.core.export

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Writes iCalendar (RFC 5545) resources for CalDAV: one component per `.ics` file. */
object Ical {
    private val UTC = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)

    fun utc(ms: Long): String = UTC.format(Instant.ofEpochMilli(ms))

    /** Escapes a TEXT value: backslash, `;`, `,` and line breaks. */
    fun escape(text: String): String = text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
        .replace("\r\n", "\\n").replace("\n", "\\n")

    /** A VCALENDAR holding one [component] with [props] (values already escaped); long lines are folded. */
    fun calendar(component: String, props: List<Pair<String, String>>): String = buildString {
        append("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//SyviLin//EN\r\nBEGIN:$component\r\n")
        for ((name, value) in props) append("$name:$value".chunked(70).joinToString("\r\n ")).append("\r\n")
        append("END:$component\r\nEND:VCALENDAR\r\n")
    }

    /** Stable per action item, so exporting again replaces the task. */
    fun taskUid(item: ActionItem, meeting: Meeting): String = "syvilin-task-${meeting.id}-${item.id}"

    fun task(meeting: Meeting, item: ActionItem, now: Long): String = calendar("VTODO", listOfNotNull(
        "UID" to taskUid(item, meeting),
        "DTSTAMP" to utc(now),
        "LAST-MODIFIED" to utc(if (item.updatedAt > 0) item.updatedAt else now),
        "SUMMARY" to escape(item.task),
        "DESCRIPTION" to escape(listOfNotNull("From: ${meeting.title}", item.owner?.let { "Owner: $it" }).joinToString("\n")),
        // DUE as a DATE, from the yyyy-MM-dd form.
        item.dueDateIso?.let { "DUE;VALUE=DATE" to it.replace("-", "") },
        "STATUS" to if (item.done) "COMPLETED" else "NEEDS-ACTION",
        "CATEGORIES" to "SyviLin",
    ))
}
