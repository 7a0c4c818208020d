/*
 * Runs TaskSync against a radicale CalDAV server started for each test on a free local port with
 * no authentication, and skips the test when radicale isn't installed. A meeting with two action
 * items is stored and one item is ticked directly on the server. A sync must then pull that change
 * and push the other item, after which a second sync finds nothing to do.
 */
package com.syvilin.core.tasks

import com.syvilin.core.export.CalDavExporter
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.util.Clock
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assume.assumeTrue
import org.junit.Before
import org.junit.Test

// Two-way task sync against a real CalDAV server (Debian's radicale, started here).
class TaskSyncTest {
    private val dir = Files.createTempDirectory("tasksync").toFile()
    /**
     * Opening and closing a socket on port 0 yields a port the OS had free, which radicale is then
     * told to listen on.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val tasksUrl = "http://127.0.0.1:$port/ann/tasks/"
    private lateinit var radicale: Process
    private val http = OkHttpClient()

    /**
     * Sends a request to the tasks collection with basic credentials and returns only the status
     * code; use closes the response.
     */
    private fun call(method: String, body: String? = null) = http.newCall(
        Request.Builder().url(tasksUrl).header("Authorization", Credentials.basic("ann", "pw"))
            .method(method, body?.toRequestBody()).build()
    ).execute().use { it.code }

    @Before fun startRadicale() {
        assumeTrue("radicale is not installed", java.io.File("/usr/bin/radicale").exists())
        radicale = ProcessBuilder(
            "radicale", "--server-hosts", "127.0.0.1:$port", "--storage-filesystem-folder", "$dir/dav",
            "--auth-type", "none", "--rights-type", "authenticated",
        ).redirectErrorStream(true).redirectOutput(java.io.File(dir, "radicale.log")).start()
        // Up to 10 s for the server to answer, then the tasks collection.
        val up = (1..100).any { runCatching { call("OPTIONS") }.isSuccess.also { ok -> if (!ok) Thread.sleep(100) } }
        assertTrue("radicale did not start", up)
        // MKCALENDAR creates the tasks collection, and 201 means it was newly created in the empty
        // storage folder.
        assertEquals(201, call("MKCALENDAR"))
    }

    @After fun stop() {
        // radicale is unset when the assumption skipped the test, so it is only destroyed if it
        // was started.
        if (::radicale.isInitialized) radicale.destroy()
        dir.deleteRecursively()
    }

    @Test fun pushesNewItemAndPullsOneTickedOnTheServer() = runBlocking {
        val repo = MeetingRepository(MeetingStore(dir.resolve("m"), dir.resolve("t"), Clock.System), dir.resolve("a"), Clock.System)
        repo.load()
        // updatedAt 1000 before syncedAt 2000 means a1 has no local change since its last sync.
        val ticked = ActionItem("a1", "Book the room", updatedAt = 1_000, syncedAt = 2_000)
        val meeting = Meeting("m1", "Sync", createdAt = 1, insights = MeetingInsights(actionItems = listOf(
            ticked, ActionItem("a2", "Send the deck", dueDateIso = "2026-03-04"),
        )))
        repo.store.put(meeting)
        val dav = CalDavExporter(http, tasksUrl, tasksUrl, "ann", "pw")
        // Someone ticks a1 on the server after it was last synced.
        dav.putTask(meeting, ticked.copy(done = true, updatedAt = 5_000), 5_000)

        // The server copy of a1 carries updatedAt 5000, later than its syncedAt of 2000, so it is
        // pulled. a2 is not on the server yet, so it is pushed.
        val changes = TaskSync.sync(dav, repo, all = false, now = 9_000)

        assertEquals(listOf("Pull a1", "Push a2"), changes.map { "${it.javaClass.simpleName} ${it.itemId}" })
        assertTrue(repo.get("m1")!!.insights!!.actionItems.first { it.id == "a1" }.done)
        // The pushed task is fetched by the name syvilin-task-<meeting id>-<item id>.ics, and its
        // text is checked for the title and for the due date as a DATE value.
        val pushed = http.newCall(Request.Builder().url(tasksUrl + "syvilin-task-m1-a2.ics")
            .header("Authorization", Credentials.basic("ann", "pw")).build()).execute().use { it.body!!.string() }
        assertTrue(pushed.contains("SUMMARY:Send the deck") && pushed.contains("DUE;VALUE=DATE:20260304"))
        // Everything is in step now: a second run changes nothing.
        assertEquals(emptyList<TaskSync.Change>(), TaskSync.sync(dav, repo, all = false, now = 10_000))
    }
}
