/*
 * Keeps a local SQLite index of meeting transcripts and rebuilds its four tables whenever the
 * stored schema version is not 2. reindex computes passage embeddings before opening its
 * transaction, then replaces all of a meeting's rows: one line row and one full-text row per
 * segment, the quantized passages, and an indexed record. remove deletes the same rows plus the
 * indexed record. Both write paths clear the cached vectors afterwards, and PassageRow.from and
 * line map query rows back into objects.
 */
package com.syvilin.core.search

import com.syvilin.app.data.AndroidSqlDb
import com.syvilin.core.model.Meeting
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.round

/**
 * Persistent, local index of finalized transcripts: every line goes into a full-text table,
 * and when an embedder is available the transcript is also split into passages whose
 * embeddings are stored INT8-quantized.
 */
public class TranscriptIndex(
    val db: AndroidSqlDb,
    val embedder: () -> TextEmbedder?,
) {
    // Cached passage vectors; cleared whenever the index is written.
    @Volatile
    var vectors: PassageVectors? = null

    init {
        val version = runCatching {
            // If this query throws, version becomes null and is treated as 0, which triggers a
            // full rebuild.
            db.query("PRAGMA user_version", emptyList()) { row -> row.cursor.getLong(0) }.firstOrNull()
        }.getOrNull()
        // Schema version 2; anything else is rebuilt from scratch.
        if ((version ?: 0L) != 2L) {
            db.transaction {
                // Dropping the indexed table too means every meeting counts as unindexed after a
                // rebuild.
                execute("DROP TABLE IF EXISTS line_fts", emptyList())
                execute("DROP TABLE IF EXISTS line", emptyList())
                execute("DROP TABLE IF EXISTS passage", emptyList())
                execute("DROP TABLE IF EXISTS indexed", emptyList())
                execute(
                    "CREATE TABLE line(id INTEGER PRIMARY KEY, meeting_id TEXT NOT NULL, idx INTEGER NOT NULL, seg_id TEXT NOT NULL, " +
                        "speaker_id TEXT, start_ms INTEGER NOT NULL, end_ms INTEGER NOT NULL, words INTEGER NOT NULL, text TEXT NOT NULL)",
                    emptyList(),
                )
                // line_fts has no meeting column; its docid is set to line.id on insert, so
                // lookups and deletes by meeting go through line.
                execute("CREATE VIRTUAL TABLE line_fts USING fts4(text)", emptyList())
                execute(
                    "CREATE TABLE passage(meeting_id TEXT NOT NULL, first INTEGER NOT NULL, last INTEGER NOT NULL, " +
                        "emb BLOB NOT NULL, PRIMARY KEY(meeting_id, first))",
                    emptyList(),
                )
                execute(
                    "CREATE TABLE indexed(meeting_id TEXT PRIMARY KEY, version INTEGER NOT NULL DEFAULT 0, embedded_with TEXT, created_at INTEGER NOT NULL DEFAULT 0)",
                    emptyList(),
                )
                execute("PRAGMA user_version = 2", emptyList())
            }
        }
    }

    /**
     * Example for matchQuery: ["meet", "q3-plan", "Meet", "meet"] gives "meet* OR Meet*". The
     * hyphenated term is dropped, and distinct is case-sensitive.
     */
    internal companion object {
        /** Joins the purely alphanumeric, non-empty terms into an FTS `OR` query, or null if none are left. */
        fun matchQuery(terms: List<String>): String? =
            terms.filter { term -> term.isNotEmpty() && term.all { it.isLetterOrDigit() } }
                .distinct()
                .takeIf { it.isNotEmpty() }
                ?.joinToString(" OR ") { "$it*" }

        // INT8 quantization: a 4-byte little-endian float scale (max |component| / 127) followed
        // by one signed byte per component.
        fun quantize(vector: FloatArray): ByteArray {
            // Example: [0.5, -1.27] gives scale 0.01 and bytes 50, -127. For an empty or all-zero
            // vector, scale is 1/127 and every byte is 0.
            val scale = (vector.maxOfOrNull { abs(it) }?.takeIf { it > 0f } ?: 1f) / 127f
            val buffer = ByteBuffer.allocate(vector.size + 4).order(ByteOrder.LITTLE_ENDIAN)
            buffer.putFloat(scale)
            for (component in vector) {
                // Clamping to ±127 keeps the byte range symmetric, so -128 is never written.
                buffer.put(round(component / scale).toInt().coerceIn(-127, 127).toByte())
            }
            // The blob is always vector.size + 4 bytes long.
            return buffer.array()
        }
    }

    /**
     * Its fields mirror the version and embedded_with columns of the indexed table.
     */
    data class State(val version: Long, val embeddedWith: String?)

    // `first` and `last` are the indices of the segments the passage spans.
    class PassageRow(val meetingId: String, val first: Int, val last: Int, val vector: FloatArray) {
        companion object {
            /** Reads `meeting_id, first, last, emb`, undoing [quantize]. */
            fun from(row: AndroidSqlDb.Row): PassageRow {
                val buffer = ByteBuffer.wrap(row.cursor.getBlob(3)).order(ByteOrder.LITTLE_ENDIAN)
                val scale = buffer.getFloat()
                // After the 4-byte scale is read, remaining equals the component count. Each value
                // comes back within half a scale step of the original.
                val vector = FloatArray(buffer.remaining()) { buffer.get() * scale }
                return PassageRow(row.string(0)!!, row.cursor.getInt(1), row.cursor.getInt(2), vector)
            }
        }
    }

    /**
     * The caller's SELECT must list seven columns in exactly this order. Column 1 is read as a
     * Long and narrowed to Int, column 5 may be null, and a null column 6 becomes an empty string.
     */
    internal fun line(row: AndroidSqlDb.Row): IndexedLine = IndexedLine(
        row.string(0)!!,
        row.cursor.getLong(1).toInt(),
        row.string(2)!!,
        row.cursor.getLong(3),
        row.cursor.getLong(4),
        row.string(5),
        row.string(6) ?: "",
    )

    fun reindex(meeting: Meeting) {
        val embedder = embedder()
        val passages = if (embedder != null) {
            val segments = meeting.segments
            // Segments are grouped into passages of at least 50 words; the last passage takes the rest.
            val spans = ArrayList<Triple<Int, Int, String>>()
            val builder = StringBuilder()
            var words = 0
            var first = 0
            // Example: segment word counts 30, 25, 10 give passages 0–1 (55 words) and 2–2 (10
            // words). An empty segment list yields no passages.
            segments.forEachIndexed { i, segment ->
                if (builder.isNotEmpty()) builder.append(' ')
                builder.append(segment.text)
                words += MeetingSearch.words(segment.text).size
                if (words >= 50 || i == segments.lastIndex) {
                    spans.add(Triple(first, i, builder.toString()))
                    builder.setLength(0)
                    words = 0
                    first = i + 1
                }
            }
            // Each passage costs one embed call, and all of them run before the transaction opens.
            spans.map { (first, last, text) -> Triple(first, last, quantize(embedder.embed(text))) }
        } else {
            null
        }
        db.transaction {
            // Old rows are deleted first, so a reindex replaces them; otherwise passage inserts
            // would hit the (meeting_id, first) primary key.
            removeRows(meeting.id)
            meeting.segments.forEachIndexed { i, segment ->
                execute(
                    "INSERT INTO line(meeting_id, idx, seg_id, speaker_id, start_ms, end_ms, words, text) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    listOf(meeting.id, i, segment.id, segment.speakerId, segment.startMs, segment.endMs, MeetingSearch.words(segment.text).size, segment.text),
                )
                // last_insert_rowid() refers to the line row inserted just above, so this insert
                // must directly follow it.
                execute("INSERT INTO line_fts(docid, text) VALUES (last_insert_rowid(), ?)", listOf(segment.text))
            }
            // With no embedder, the meeting is left with no passages and embedded_with is stored
            // as null.
            passages?.forEach { (first, last, blob) ->
                execute(
                    "INSERT INTO passage(meeting_id, first, last, emb) VALUES (?, ?, ?, ?)",
                    listOf(meeting.id, first, last, blob),
                )
            }
            // meeting_id is the primary key of indexed, so REPLACE overwrites any earlier record.
            execute(
                "INSERT OR REPLACE INTO indexed(meeting_id, version, embedded_with, created_at) VALUES (?, ?, ?, ?)",
                listOf(meeting.id, meeting.stats.version, embedder?.id, meeting.createdAt),
            )
        }
        vectors = null
    }

    fun remove(meetingId: String) {
        // With this begin/success/end pattern, an exception before setTransactionSuccessful makes
        // endTransaction roll back.
        db.db.beginTransaction()
        try {
            removeRows(meetingId)
            db.execute("DELETE FROM indexed WHERE meeting_id = ?", listOf(meetingId))
            db.db.setTransactionSuccessful()
        } finally {
            db.db.endTransaction()
        }
        vectors = null
    }

    fun removeRows(meetingId: String) {
        // The full-text rows are found through line ids, so they must be deleted before the line
        // rows.
        db.execute("DELETE FROM line_fts WHERE docid IN (SELECT id FROM line WHERE meeting_id = ?)", listOf(meetingId))
        db.execute("DELETE FROM line WHERE meeting_id = ?", listOf(meetingId))
        db.execute("DELETE FROM passage WHERE meeting_id = ?", listOf(meetingId))
    }
}
