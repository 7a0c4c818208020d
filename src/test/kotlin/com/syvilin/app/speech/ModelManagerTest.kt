/*
 * Checks model downloads against a local MockWebServer instead of the real network, since the
 * model is the catalog's segmentation entry with its url pointed at the server. Each test queues
 * one response, calls download, and blocks in settled until the manager's states flow holds Ready
 * or Failed for the model. Only then does it check readiness and what is on disk. The manager runs
 * its work on an IO scope with a SupervisorJob, so download can return before the work ends, and
 * the tests wait on the flow.
 */
package com.syvilin.app.speech

import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ModelManagerTest {
    private val server = MockWebServer()
    private val manager = ModelManager(ApplicationProvider.getApplicationContext(), OkHttpClient(), CoroutineScope(SupervisorJob() + Dispatchers.IO))
    private val model = ModelCatalog.segmentation.copy(url = server.url("/segmentation.tar.bz2").toString())

    @After fun stop() = server.shutdown()

    private fun settled() = runBlocking {
        // first suspends until a states map holds a terminal state for this model id, then the
        // entry for that id is returned. withTimeout turns a hung download into a failure after 10
        // s rather than a stuck run.
        withTimeout(10_000) { manager.states.first { it[model.id] is ModelState.Ready || it[model.id] is ModelState.Failed } }[model.id]
    }

    @Test
    fun `download unpacks the weights and tokens of a tar_bz2 and marks the model ready`() {
        val archive = ByteArrayOutputStream()
        // The tar stream is wrapped in bzip2 and closed by use before the bytes are read, so the
        // archive is complete when it is queued.
        TarArchiveOutputStream(BZip2CompressorOutputStream(archive)).use { tar ->
            for ((name, text) in listOf("pack/model.int8.onnx" to "weights", "pack/tokens.txt" to "a 0", "pack/README.md" to "skip")) {
                tar.putArchiveEntry(TarArchiveEntry(name).apply { size = text.length.toLong() })
                tar.write(text.toByteArray())
                tar.closeArchiveEntry()
            }
        }
        server.enqueue(MockResponse().setBody(Buffer().write(archive.toByteArray())))

        manager.download(model)

        assertTrue(settled() is ModelState.Ready)
        assertTrue(manager.isReady(model))
        assertEquals("weights", manager.file(model, "model.int8.onnx").readText())
        // Exactly the two unpacked files plus the .ready marker: the "pack/" folder prefix is
        // dropped and README.md is not written.
        assertEquals(setOf(".ready", "model.int8.onnx", "tokens.txt"), manager.dir(model).list()!!.toSet())
    }

    @Test
    fun `a failed download leaves the model not ready`() {
        server.enqueue(MockResponse().setResponseCode(404))

        manager.download(model)

        assertTrue(settled() is ModelState.Failed)
        assertFalse(manager.isReady(model))
    }
}
