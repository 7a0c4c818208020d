/*
 * Reads the whole content uri into memory through the importer's content resolver in 64 KiB
 * chunks, throwing AiException when the stream can't be opened or grows past the size limit.
 */
package com.syvilin.app.importing

import android.net.Uri
import com.syvilin.core.ai.AiException
import java.io.ByteArrayOutputStream

internal class TranscriptBytesReader(
    private val importer: AudioImporter,
    private val uri: Uri,
) {

    suspend operator fun invoke(): ByteArray {
        val stream = importer.context.contentResolver.openInputStream(uri)
            ?: throw AiException("Could not read the file")
        return stream.use { input ->
            val buffer = ByteArrayOutputStream()
            val chunk = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(chunk)
                // A negative count marks end of stream; the size check runs after each write, so
                // up to one chunk beyond 20 MiB is buffered before the throw.
                if (read < 0) break
                buffer.write(chunk, 0, read)
                // Anything over 20 MiB is not taken for a transcript.
                if (buffer.size() > 20 * 1024 * 1024) {
                    throw AiException("This file is too large to be a transcript.")
                }
            }
            buffer.toByteArray()
        }
    }
}
