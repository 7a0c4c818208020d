/*
 * Downloads speech models into per-model folders under app-private storage and keeps one shared
 * map from model id to ModelState, published through states. Each download runs as one IO
 * coroutine stored in jobs. It streams the HTTP body through CountingInputStream, which pushes
 * progress into the map, and it writes the .ready marker last. The marker alone decides readiness,
 * so a folder without it counts as not downloaded. awaitDiarization watches the same flow until
 * every speaker-detection model is ready, has failed, or was cancelled.
 */
package com.syvilin.app.speech

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream

/** Downloads speech models into app-private storage and exposes their state. */
class ModelManager(
    context: Context,
    client: OkHttpClient,
    private val scope: CoroutineScope,
) {
    private val root = File(context.filesDir, "models")
    /**
     * The two-minute read timeout applies to each wait for data, so only a connection that stops
     * sending fails.
     */
    private val http = client.newBuilder()
        .callTimeout(0, TimeUnit.MILLISECONDS) // large downloads: rely on stalls, not size
        .readTimeout(2, TimeUnit.MINUTES)
        .build()

    /**
     * Holds one job per model id and is only touched inside synchronized(jobs); finished jobs stay
     * in the map but are no longer active.
     */
    private val jobs = mutableMapOf<String, Job>()
    /**
     * The first map is built from disk on the constructing thread, including the file-size walk
     * for each ready model.
     */
    private val _states = MutableStateFlow(
        ModelCatalog.all.associate { it.id to stateOnDisk(it) },
    )
    val states: StateFlow<Map<String, ModelState>> = _states.asStateFlow()

    init {
        // Removes folders of retired ids in the background; runCatching ignores any error a
        // removal throws.
        scope.launch(Dispatchers.IO) {
            ModelCatalog.retired.forEach { id ->
                runCatching { File(root, id).deleteRecursively() }
            }
        }
    }

    fun dir(model: LocalModel): File = File(root, model.id)

    /**
     * Throws when no file matches or the folder is missing, because listFiles then returns null;
     * if several files match, listing order picks one.
     */
    fun file(model: LocalModel, suffix: String): File =
        dir(model).listFiles().orEmpty().firstOrNull { it.name.endsWith(suffix) }
            ?: throw IOException("${model.name} is missing $suffix. Delete and download it again.")

    /**
     * A model is ready only once the marker exists, and download writes it only after every file
     * has been saved.
     */
    fun isReady(model: LocalModel): Boolean = File(dir(model), ".ready").exists()

    fun readyAsrModels(): List<LocalModel> = ModelCatalog.asrModels.filter { isReady(it) }

    val diarizationReady: Boolean
        get() = ModelCatalog.diarization.all { isReady(it) }

    /**
     * Speaker detection and the VAD model always download alongside any ASR
     * model.
     */
    fun download(model: LocalModel) {
        // An ASR request first starts the VAD and speaker-detection downloads as their own jobs.
        if (model.role == ModelRole.ASR) {
            if (!isReady(ModelCatalog.vad)) download(ModelCatalog.vad)
            downloadDiarization()
        }
        synchronized(jobs) {
            // The check and the launch share one lock, so repeated or concurrent calls start at
            // most one job per id.
            if (jobs[model.id]?.isActive == true || isReady(model)) return
            // Observers see Downloading(0) before the coroutine even starts.
            setState(model, ModelState.Downloading(0f))
            jobs[model.id] = scope.launch(Dispatchers.IO) {
                try {
                    val target = dir(model)
                    // Clears leftovers from earlier attempts, including any old marker.
                    target.deleteRecursively()
                    target.mkdirs()
                    val request = Request.Builder().url(model.url).build()
                    http.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            throw IOException("Download failed (${response.code}) for ${model.name}")
                        }
                        val body = response.body ?: throw IOException("Empty download for ${model.name}")
                        // When the server sends no length (-1), the catalog size is used instead;
                        // downloadMb 120 gives 120,000,000 bytes.
                        val total = body.contentLength().takeIf { it > 0 }
                            ?: (model.downloadMb * 1_000_000L)
                        // Captured so the read callback can throw CancellationException and stop
                        // the copy partway.
                        val ctx = coroutineContext
                        var lastReported = 0f
                        val counting = CountingInputStream(body.source().inputStream()) { read ->
                            ctx.ensureActive()
                            val progress = (read.toFloat() / total).coerceIn(0f, 1f)
                            // Limits updates to steps of at least 1%; with last 0.25 and
                            // 30,500,000 of 120,000,000 bytes read (0.254), no update is sent.
                            if (progress - lastReported >= 0.01f) {
                                lastReported = progress
                                setState(model, ModelState.Downloading(progress))
                            }
                        }
                        // Archives are unpacked while they stream in, so progress tracks
                        // compressed bytes.
                        if (model.url.endsWith(".tar.bz2")) {
                            extract(counting, target)
                        } else {
                            // Other files are saved under the last segment of their URL.
                            FileOutputStream(File(target, model.url.substringAfterLast('/'))).use { out ->
                                counting.copyTo(out, 65_536)
                            }
                        }
                    }
                    // Extra companion files go in after the primary download.
                    for (url in model.extraUrls) {
                        // Companion files add no progress updates, and any failure here fails the
                        // whole model.
                        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
                            if (!response.isSuccessful) {
                                throw IOException("Download failed (${response.code}) for ${model.name}")
                            }
                            val body = response.body
                                ?: throw IOException("Empty download for ${model.name}")
                            FileOutputStream(File(target, url.substringAfterLast('/'))).use { out ->
                                body.source().inputStream().copyTo(out, 65_536)
                            }
                        }
                    }
                    // Catches, for example, an archive with no matching entries, which would leave
                    // the folder empty.
                    if (target.listFiles().orEmpty().none { it.length() > 0 }) {
                        throw IOException("${model.name} archive was empty")
                    }
                    // Written last so a crash partway through never leaves a folder that looks
                    // ready.
                    File(target, ".ready").writeText(model.url)
                    setState(model, stateOnDisk(model))
                } catch (cancelled: CancellationException) {
                    // A cancelled download must not strand partial files on disk.
                    dir(model).deleteRecursively()
                    // NotDownloaded tells awaitDiarization that this download was cancelled.
                    setState(model, ModelState.NotDownloaded)
                    // Rethrown so the coroutine still ends as cancelled.
                    throw cancelled
                } catch (error: Exception) {
                    // Other errors are not rethrown; they become a Failed state, so the scope
                    // keeps running.
                    dir(model).deleteRecursively()
                    setState(
                        model,
                        ModelState.Failed(error.message ?: "Download failed"),
                    )
                }
            }
        }
    }

    /** Start downloading whatever speaker detection is missing. */
    fun downloadDiarization() {
        // Safe to call repeatedly, because download skips models that are active or ready.
        ModelCatalog.diarization.filterNot { isReady(it) }.forEach(::download)
    }

    /**
     * Suspend until speaker detection is on disk, downloading it if needed.
     *
     * Observes the model states; throws if a download fails or is cancelled.
     */
    suspend fun awaitDiarization(onProgress: suspend (Float) -> Unit) {
        if (diarizationReady) return
        downloadDiarization()
        val models = ModelCatalog.diarization
        // Weight progress by download size.
        val weight = models.associate { it.id to it.downloadMb.coerceAtLeast(1).toFloat() }
        // first keeps collecting until the predicate returns true; the exception below escapes
        // from first and ends the wait.
        val settled = states.first { current ->
            val mine = models.map { current[it.id] }
            (mine.filterIsInstance<ModelState.Failed>().firstOrNull())?.let {
                throw IOException("Speaker detection download failed: ${it.message}")
            }
            val done = models.sumOf { model ->
                when (val state = current[model.id]) {
                    is ModelState.Ready -> weight.getValue(model.id)
                    is ModelState.Downloading -> weight.getValue(model.id) * state.progress
                    else -> 0f
                }.toDouble()
            }
            // Reported on every emission, including the current value collected first.
            onProgress((done / weight.values.sum()).toFloat())
            when {
                mine.all { it is ModelState.Ready } -> true
                // Nothing downloading and something absent: it was cancelled.
                mine.any { it is ModelState.NotDownloaded } &&
                    synchronized(jobs) { models.none { jobs[it.id]?.isActive == true } } -> true
                else -> false
            }
        }
        // Reached only after one of the settle conditions, so any model that is not ready means a
        // cancellation.
        models.forEach { model ->
            if (settled[model.id] !is ModelState.Ready) {
                throw IOException("Speaker detection download was cancelled.")
            }
        }
    }

    fun cancel(model: LocalModel) {
        // Removing the job lets a later download start again; the job's own catch clears files and
        // state.
        synchronized(jobs) { jobs.remove(model.id)?.cancel() }
    }

    fun delete(model: LocalModel) {
        // Does not cancel a running job for the same model.
        scope.launch(Dispatchers.IO) {
            dir(model).deleteRecursively()
            setState(model, ModelState.NotDownloaded)
        }
    }

    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            // In-flight Downloading states are kept, and every other entry, Failed included, is
            // re-read from disk.
            _states.update { old ->
                ModelCatalog.all.associate { model ->
                    model.id to ((old[model.id] as? ModelState.Downloading) ?: stateOnDisk(model))
                }
            }
        }
    }

    private fun setState(model: LocalModel, state: ModelState) {
        // update retries on contention, so concurrent jobs cannot lose each other's entries.
        _states.update { it + (model.id to state) }
    }

    private fun stateOnDisk(model: LocalModel): ModelState =
        if (isReady(model)) {
            // The reported size includes the marker file.
            val bytes = dir(model).walk().filter { it.isFile }.sumOf { it.length() }
            ModelState.Ready(bytes)
        } else {
            ModelState.NotDownloaded
        }

    /** Reports cumulative bytes read from the compressed download stream. */
    private class CountingInputStream(
        input: InputStream,
        private val onRead: (Long) -> Unit,
    ) : FilterInputStream(input) {
        private var count = 0L

        override fun read(): Int = super.read().also {
            // End of stream (-1) is not counted.
            if (it >= 0) onRead(++count)
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val read = super.read(b, off, len)
            // Reads of zero bytes and end of stream leave the count unchanged and skip the
            // callback.
            if (read > 0) {
                count += read
                onRead(count)
            }
            return read
        }
    }

    companion object {
        /**
         * Extracts only the `.int8.onnx` weights and `tokens.txt` files from a
         * `.tar.bz2` archive, flattening their paths into [target].
         */
        private fun extract(stream: InputStream, target: File) {
            // The 64 KiB buffer sits in front of the bzip2 decoder.
            TarArchiveInputStream(BZip2CompressorInputStream(stream.buffered(65_536))).use { tar ->
                while (true) {
                    val entry = tar.nextEntry ?: break
                    if (entry.isDirectory) continue
                    // Paths are flattened, so entries with the same file name in different folders
                    // overwrite each other and the last one wins.
                    val name = entry.name.substringAfterLast('/')
                    if (!name.endsWith(".int8.onnx") && !name.endsWith("tokens.txt")) continue
                    FileOutputStream(File(target, name)).use { out ->
                        tar.copyTo(out, 65_536)
                    }
                }
            }
        }
    }
}
