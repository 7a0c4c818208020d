package com.syvilin.core.diagnostics

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** On-device problem log with two rotated files; every line goes through [ProblemReport.scrub]. */
class DiagnosticLog(
    private val dir: File,
    private val maxBytes: Long = 192 * 1024, // total ~2x this across both files
    private val clock: () -> Long = System::currentTimeMillis,
    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * Rotation and append must not interleave between threads sharing this instance.
     */
    @Synchronized
    fun add(level: Level, tag: String, message: String, error: Throwable?) {
        try {
            dir.mkdirs()
            // Size is checked before writing, so the current file can pass maxBytes by one entry
            // before it rotates.
            if (current.length() > maxBytes) {
                previous.delete()
                current.renameTo(previous)
            }
            val stamp = TIME.format(Instant.ofEpochMilli(clock()).atZone(zone))
            val line = buildString {
                append(stamp).append(' ').append(level.name.first()).append(' ').append(tag)
                // Newlines in the message are flattened so each entry starts on its own stamped
                // line; only the stack trace spans several lines.
                append(": ").append(ProblemReport.scrub(message.replace('\n', ' ')))
                if (error != null) {
                    append('\n').append(ProblemReport.scrub(stack(error)))
                }
            }
            // Any I/O failure here is swallowed by the catch below.
            current.appendText(line + '\n')
        } catch (e: Exception) {
            // logging must never crash the logger's caller
        }
    }

    /** How serious an entry is; the log line carries the first letter of its name. */
    enum class Level { INFO, WARN, ERROR }

    val current: File get() = File(dir, "app.log")
    val previous: File get() = File(dir, "app.1.log")

    companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")

        /** Keeps only the first 25 lines of the stack trace. */
        fun stack(error: Throwable): String {
            val writer = StringWriter()
            error.printStackTrace(PrintWriter(writer))
            val lines = writer.toString().trimEnd().lines()
            // A 40-line trace keeps 25 lines plus "… 15 more lines".
            val kept = lines.take(25) + if (lines.size > 25) {
                listOf("\t… ${lines.size - 25} more lines")
            } else {
                emptyList()
            }
            return kept.joinToString("\n")
        }
    }
}
