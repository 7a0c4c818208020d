package com.syvilin.core.ai

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import okio.BufferedSource

/**
 * Reads a streamed HTTP body line by line on the IO dispatcher and hands each line to [onLine].
 *
 * Cancelling the coroutine does not interrupt a read that is already blocked, so a child coroutine
 * waits for cancellation and cancels the call, which unblocks the read.
 */
internal suspend fun CoroutineScope.streamLinesBlock(
    provider: ProviderId,
    request: Request,
    call: Ref.ObjectRef<RealCall?>,
    source: BufferedSource,
    onLine: (String) -> Unit,
) {
    val finished = AtomicBoolean(false)
    val canceller = launch {
        try {
            awaitCancellation()
        } finally {
            if (!finished.get()) call.element?.cancel()
        }
    }
    try {
        withContext(Dispatchers.IO) {
            while (true) {
                val line = try {
                    source.readUtf8Line()
                } catch (cause: IOException) {
                    // OkHttp reports a read on a cancelled call as an IOException; that is
                    // reported as cancellation, any other failure as a network error.
                    if (call.element?.isCanceled() == true) {
                        throw CancellationException("Stream stopped").apply { initCause(cause) }
                    }
                    ensureActive()
                    throw networkError(provider, request, cause)
                } ?: break
                onLine(line)
            }
        }
        finished.set(true)
    } finally {
        canceller.cancel()
    }
}
