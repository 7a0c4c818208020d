/*
 * Parses the bytes with TranscriptFiles.parse under the given name, turning an
 * IllegalArgumentException into an AiException that keeps its message or falls back to a default
 * one.
 */
package com.syvilin.app.importing

import com.syvilin.core.ai.AiException
import com.syvilin.core.transcript.TranscriptFiles

internal class TranscriptParser(
    private val name: String,
    private val bytes: ByteArray,
) {

    suspend operator fun invoke(): TranscriptFiles.Parsed =
        try {
            TranscriptFiles.parse(name, bytes)
        } catch (e: IllegalArgumentException) {
            // A parse failure becomes an error the user can read.
            throw AiException(e.message ?: "No transcript was found in this file.")
        }
}
