/*
 * Fetches the events of a CalDAV collection and turns them into CalendarEvent values. events()
 * builds a calendar-query REPORT for a UTC range and sends it through an authenticating copy of
 * the caller's OkHttpClient. It then pulls every calendar-data element out of the answer with
 * DATA. Each match goes to a fresh CalDavEvents, which unescapes the XML text with unescape,
 * unfolds it with Ics, and builds one event from each top-level VEVENT. Events are checked against
 * the range once more after parsing, so only those overlapping [from, to) are returned, whatever
 * the server sent.
 */
package com.syvilin.core.calendar

import com.syvilin.core.export.BasicOrDigestAuthenticator
import com.syvilin.core.export.CalDavExporter
import com.syvilin.core.export.ExportException
import com.syvilin.core.export.send
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Reads the events of one CalDAV calendar collection ([url]) with a `calendar-query` REPORT, recurring events
 * expanded by the server. Authenticates with Basic or Digest when a password is set.
 */
class CalDavCalendar(client: OkHttpClient, val url: String, username: String, password: String?) {
    /**
     * newBuilder shares the caller's pool and settings but adds the authenticator only to this
     * copy, so requests on the original client do not carry these credentials.
     */
    private val http: OkHttpClient = client.newBuilder()
        .authenticator(BasicOrDigestAuthenticator(username, password)).build()

    /** Events overlapping [from, to); throws [ExportException] when the server can't be reached or refuses. */
    suspend fun events(from: Long, to: Long, zone: ZoneId = ZoneId.systemDefault()): List<CalendarEvent> {
        // Both bounds are written in UTC basic form, so 0 ms becomes 19700101T000000Z. The same
        // range feeds expand, which limits recurrence expansion, and time-range, which limits the
        // matched events.
        val range = "start=\"${utc(from)}\" end=\"${utc(to)}\""
        val body = """<?xml version="1.0" encoding="utf-8"?>""" +
            """<c:calendar-query xmlns:d="DAV:" xmlns:c="urn:ietf:params:xml:ns:caldav">""" +
            """<d:prop><c:calendar-data><c:expand $range/></c:calendar-data></d:prop>""" +
            """<c:filter><c:comp-filter name="VCALENDAR"><c:comp-filter name="VEVENT">""" +
            """<c:time-range $range/></c:comp-filter></c:comp-filter></c:filter></c:calendar-query>"""
        // Depth 1 makes the REPORT apply to the collection's members.
        val request = Request.Builder().url(CalDavExporter.collection(url))
            .header("Depth", "1")
            .method("REPORT", body.toRequestBody("application/xml; charset=utf-8".toMediaType()))
            .build()
        val (code, answer) = send(http, request, "your CalDAV calendar")
        // A 207 multistatus answer falls inside 200..299 and is accepted; any other status becomes
        // an ExportException carrying the code.
        if (code !in 200..299) throw ExportException("CalDAV error $code", null)
        // A new parser per call carries the zone used for times that have none of their own.
        val parse = CalDavEvents(zone)
        // One calendar-data match can hold several VEVENTs, such as the instances of an expanded
        // series, so the results are flattened. The strict overlap test drops an event that only
        // touches the range, for example one ending exactly at from.
        return DATA.findAll(answer).flatMap { parse(it) }.filter { it.end > from && it.start < to }.toList()
    }

    companion object {
        /** A `calendar-data` element, whatever its namespace prefix; group 1 holds its escaped text. */
        private val DATA = Regex("<(?:[\\w-]+:)?calendar-data\\b[^>]*>(.*?)</(?:[\\w-]+:)?calendar-data>", RegexOption.DOT_MATCHES_ALL)

        private val UTC = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)

        private fun utc(millis: Long): String = UTC.format(Instant.ofEpochMilli(millis))

        /** The text of an XML element: a CDATA section as is, else with its character and entity references decoded. */
        @JvmStatic
        fun unescape(xml: String): String {
            // Trimming is used only for the CDATA test; 9 and 3 are the lengths of the CDATA
            // opening and closing markers.
            val cdata = xml.trim()
            if (cdata.startsWith("<![CDATA[") && cdata.endsWith("]]>")) return cdata.substring(9, cdata.length - 3)
            // Only numeric references and the five XML entities are decoded; any other & text
            // stays as it is. Each reference is decoded once, so "&amp;lt;" yields "&lt;", not
            // "<".
            return Regex("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp);").replace(xml) { m ->
                val ref = m.groupValues[1]
                when {
                    // "&#x41;" reads 41 as hex, which is 65, giving "A". Character.toChars returns
                    // a surrogate pair for code points above U+FFFF.
                    ref.startsWith("#x") -> String(Character.toChars(ref.substring(2).toInt(16)))
                    ref.startsWith("#") -> String(Character.toChars(ref.substring(1).toInt()))
                    else -> mapOf("lt" to "<", "gt" to ">", "quot" to "\"", "apos" to "'", "amp" to "&").getValue(ref)
                }
            }
        }
    }
}

/**
 * The VEVENTs in one `calendar-data` match of a CalDAV answer, times read at [zone] where they carry none.
 * (Formerly the shrinker-merged `AppContainerLambda23`.)
 */
internal class CalDavEvents(private val zone: java.time.ZoneId) : Function1<MatchResult, List<CalendarEvent>> {
    /**
     * A line-by-line state machine. out is non-null only inside a VEVENT, and depth counts nested
     * components such as VALARM so that their properties are not taken as the event's.
     */
    override fun invoke(raw: MatchResult): List<CalendarEvent> {
                val block = CalDavCalendar.unescape(raw.groupValues[1])
                val props = Ics.unfold(block)
                val built = mutableListOf<CalendarEvent>()
                var out: MutableList<Ics.Prop>? = null
                var depth = 0
                for (line in props) when {
                    // A new VEVENT starts a fresh property list; an earlier VEVENT left unclosed
                    // is discarded.
                    line.equals("BEGIN:VEVENT", true) -> { out = mutableListOf(); depth = 0 }
                    line.equals("END:VEVENT", true) -> {
                        val ev = out
                        out = null
                        if (ev != null) {
                            // Cancelled events are skipped. A missing STATUS gives null, which
                            // does not equal "CANCELLED", so the event is kept.
                            val status = Ics.toEventProp("STATUS", ev)?.value
                            if (!status.equals("CANCELLED", true)) {
                                val start = Ics.toEventProp("DTSTART", ev)
                                // All-day when DTSTART has VALUE=DATE or an eight-character
                                // date-only value.
                                val allDay = start != null && (start.params["VALUE"].equals("DATE", true) || start.value.length == 8)
                                val startMs = start?.let { Ics.time(it, zone) }
                                // Events whose DTSTART is missing or unreadable produce nothing.
                                if (startMs != null) {
                                    // The end comes from DTEND, else from start plus DURATION.
                                    // Failing both, it is start plus one day for all-day events,
                                    // else the start itself. A DURATION that cannot be parsed
                                    // yields null and falls through to that default.
                                    val endMs = Ics.toEventProp("DTEND", ev)?.let { Ics.time(it, zone) }
                                        ?: Ics.toEventProp("DURATION", ev)?.let { prop ->
                                            runCatching {
                                                // Week durations (PnW) are converted by hand; the rest goes to Duration.parse.
                                                val weeks = Regex("^([+-]?)P(\\d+)W$").find(prop.value.trim())
                                                // P2W gives 2 × 7 × 86,400,000 = 1,209,600,000 ms.
                                                if (weeks != null) weeks.groupValues[2].toLong() * 7 * 86_400_000L
                                                else Duration.parse(prop.value.trim()).toMillis()
                                            }.getOrNull()
                                        }?.let { startMs + it }
                                        ?: (startMs + if (allDay) 86_400_000L else 0L)
                                    (Ics.toEventProp("ORGANIZER", ev)?.let { Ics.person(it) }?.let { listOf(it) } ?: emptyList())
                                        .plus(ev.filter { it.name == "ATTENDEE" }
                                            .filter {
                                                // Skip declined attendees, non-participants and anything that
                                                // isn't an individual; a missing CUTYPE counts as an individual.
                                                !it.params["PARTSTAT"].equals("DECLINED", true) &&
                                                    !it.params["ROLE"].equals("NON-PARTICIPANT", true) &&
                                                    it.params["CUTYPE"]?.uppercase() in setOf("INDIVIDUAL", "UNKNOWN", null)
                                            }
                                            .map { Ics.person(it) })
                                        .distinctBy { it.second.ifBlank { it.first }.lowercase() }
                                        .let { names ->
                                            val uid = Ics.toEventProp("UID", ev)?.value.orEmpty() +
                                                Ics.toEventProp("RECURRENCE-ID", ev)?.let { "#" + it.value }.orEmpty()
                                            // The organizer comes first, then the attendees that
                                            // pass the filter. Duplicates are removed
                                            // case-insensitively by the person pair's second part,
                                            // or by its first part when the second is blank.
                                            // Appending "#RECURRENCE-ID" keeps the instances of
                                            // one series apart, and an event with no UID falls
                                            // back to its start time. The end is clamped so it is
                                            // never before the start.
                                            built.add(
                                                CalendarEvent(
                                                    uid = uid.ifBlank { "event-$startMs" },
                                                    title = Ics.toEventProp("SUMMARY", ev)?.let { Ics.text(it.value) }?.ifBlank { null } ?: "Meeting",
                                                    start = startMs, end = maxOf(endMs, startMs),
                                                    attendees = names.map { it.first }.filter { it.isNotBlank() },
                                                    allDay = allDay,
                                                    location = Ics.toEventProp("LOCATION", ev)?.let { Ics.text(it.value) }?.takeIf { it.isNotBlank() },
                                                )
                                            )
                                        }
                                }
                            }
                        }
                    }
                    // These branches come after the VEVENT checks, so they count only nested
                    // components. Outside a VEVENT such lines reach the else branch and are
                    // ignored.
                    line.startsWith("BEGIN:", true) && out != null -> depth++
                    line.startsWith("END:", true) && out != null -> depth--
                    out != null && depth == 0 -> {
                        // Only depth-0 lines are read as the event's properties; a line that
                        // Ics.parse cannot read is skipped.
                        val prop = Ics.parse(line)
                        if (prop != null) out.add(prop)
                    }
                    else -> {}
                }
                return built
            }
}
