/*
 * Drives CalDavExporter against a MockWebServer that refuses each first request with an auth
 * challenge. It checks the event and task files the exporter PUTs, the Digest answer it computes,
 * the Basic-auth connection test and the wording of errors. Replies are queued in the order the
 * exporter is expected to make its requests, so each takeRequest pairs with one queued reply.
 */
package com.syvilin.core.export

import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CalDavExporterTest {
    private val server = MockWebServer()

    @After fun stop() = server.shutdown()

    /**
     * Lower-case hex MD5 of a string's bytes, used to recompute the Digest response independently
     * of the exporter.
     */
    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test fun putsEventAndTasksWithDigestAuth() = runBlocking {
        val challenge = MockResponse().setResponseCode(401)
            .addHeader("WWW-Authenticate", "Digest realm=\"BaikalDAV\", qop=\"auth\", nonce=\"n0nce\", opaque=\"op\"")
        // Each PUT is first refused with 401 and then retried with credentials. Two uploads
        // therefore use four replies: event challenge, event saved, task challenge, task saved.
        listOf(challenge, MockResponse().setResponseCode(201), challenge, MockResponse().setResponseCode(201)).forEach(server::enqueue)
        // durationMs is 0, yet the expected DTEND below is one minute after DTSTART.
        val meeting = Meeting("m1", "Weekly sync, Q3", createdAt = 1_700_000_000_000, durationMs = 0,
            insights = MeetingInsights(actionItems = listOf(ActionItem("a1", "Book room", dueDateIso = "2025-03-01"))))
        val dav = CalDavExporter(OkHttpClient(), server.url("/cal").toString(), server.url("/tasks/").toString(), "ann", "pw")

        val result = dav.export(meeting, "Agreed", includeEvent = true, includeTasks = true)

        assertEquals("Saved the meeting event and 1 task to your calendar", result.message)
        // Discards the unauthenticated first attempt. The retried request is the one whose body
        // and header are checked next.
        server.takeRequest()
        val event = server.takeRequest()
        assertEquals("PUT /cal/syvilin-meeting-m1.ics", "${event.method} ${event.path}")
        val ics = event.body.readUtf8()
        assertTrue(ics.contains("BEGIN:VEVENT\r\nUID:syvilin-meeting-m1\r\n"))
        // The comma in the title is escaped as \, in SUMMARY, and times are written in UTC basic
        // form ending in Z.
        assertTrue(ics.contains("SUMMARY:Weekly sync\\, Q3\r\n") && ics.contains("DTSTART:20231114T221320Z\r\nDTEND:20231114T221420Z"))
        val auth = event.getHeader("Authorization")!!
        val cnonce = Regex("cnonce=\"(\\w+)\"").find(auth)!!.groupValues[1]
        // Digest with qop=auth: MD5 of HA1, the nonce, nonce count 00000001, the client nonce read
        // back from the header, qop and HA2. HA1 hashes user, realm and password; HA2 hashes
        // method and path.
        val expected = md5("${md5("ann:BaikalDAV:pw")}:n0nce:00000001:$cnonce:auth:${md5("PUT:/cal/syvilin-meeting-m1.ics")}")
        assertTrue(auth.startsWith("Digest username=\"ann\"") && auth.contains("response=\"$expected\"") && auth.contains("opaque=\"op\""))
        // Again skips the challenged first attempt, this time for the task upload.
        server.takeRequest()
        val task = server.takeRequest()
        // Task files go to the tasks collection, named after both the meeting id and the action
        // item id.
        assertEquals("/tasks/syvilin-task-m1-a1.ics", task.path)
        assertTrue(task.body.readUtf8().contains("BEGIN:VTODO\r\nUID:syvilin-task-m1-a1\r\n"))
    }

    @Test fun testAnswersBasicChallengeAndExplainsErrors() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"dav\""))
        server.enqueue(MockResponse().setResponseCode(207))
        server.enqueue(MockResponse().setResponseCode(404))
        // The tasks URL is left empty here; only the calendar URL is given.
        val dav = CalDavExporter(OkHttpClient(), server.url("/dav.php/calendars/ann/work").toString(), "", "ann", "pw")

        assertEquals("Calendar connection works", dav.test().message)
        server.takeRequest()
        val authed = server.takeRequest()
        // The calendar URL gains a trailing slash and is probed with PROPFIND at Depth 0. A 207
        // reply counts as a working connection.
        assertEquals("PROPFIND /dav.php/calendars/ann/work/", "${authed.method} ${authed.path}")
        assertEquals("0", authed.getHeader("Depth"))
        assertEquals(okhttp3.Credentials.basic("ann", "pw"), authed.getHeader("Authorization"))
        // The third queued reply, a 404, must come back as an ExportException whose message starts
        // with the calendar-not-found text.
        val error = runCatching { dav.put(dav.tasksUrl, "x", "BEGIN:VCALENDAR") }.exceptionOrNull()
        assertTrue(error is ExportException && error.message!!.startsWith("Calendar not found."))
    }
}
