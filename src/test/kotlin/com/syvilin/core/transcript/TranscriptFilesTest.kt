/*
 * Checks that TranscriptFiles.parse turns .vtt, .srt and .txt transcripts into lines with times,
 * text and speaker labels, picking the format from the file name's extension. VTT voice spans and
 * "Name [time]:" prefixes give speakers, while a one-off SRT prefix stays part of the text.
 */
package com.syvilin.core.transcript

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A transcript file (.vtt, .srt, .txt) becomes timed, attributed segments.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TranscriptFilesTest {
    @Test
    fun vttVoiceSpansBecomeSpeakers() {
        val vtt = """
            WEBVTT

            1
            00:00:01.000 --> 00:00:04.000
            <v Alice>Shall we start?</v>

            2
            00:00:05.500 --> 00:00:08.000
            <v Bob>Yes, the budget first.</v>
        """.trimIndent()
        // The VTT body holds only offsets, so the year asserted for startedAt comes from the date
        // in the file name.
        val parsed = TranscriptFiles.parse("Weekly sync 2026-03-02.vtt", vtt.toByteArray())
        assertEquals(listOf("Alice", "Bob"), parsed.lines.map { it.speakerLabel })
        // Cue starts 00:00:01.000 and 00:00:05.500 become 1000 and 5500 ms.
        assertEquals(listOf(1_000L, 5_500L), parsed.lines.map { it.startMs })
        assertEquals("Yes, the budget first.", parsed.lines[1].text)
        assertEquals(2026, parsed.startedAt?.year)
    }

    @Test
    fun srtPrefixesStayTextUnlessTheyRepeat() {
        val srt = "1\n00:00:01,000 --> 00:00:02,000\nNote: this is one line\n\n" +
            "2\n00:00:10,000 --> 00:00:12,000\nand another after a pause\n"
        val parsed = TranscriptFiles.parse("call.srt", srt.toByteArray())
        assertEquals(2, parsed.lines.size)
        // The single "Note:" prefix is not taken as a speaker, since it does not repeat on other
        // lines.
        assertNull(parsed.lines[0].speakerLabel)
        assertEquals("Note: this is one line", parsed.lines[0].text)
        // SRT writes a comma before the milliseconds; 00:00:12,000 parses to 12000 ms.
        assertEquals(12_000L, parsed.lines[1].endMs)
    }

    @Test
    fun plainTextNameTimeColonLinesKeepTheirSpeakers() {
        // Each line is "Name [hh:mm:ss]: text"; the name becomes the speaker and what follows the
        // colon becomes the text.
        val txt = "Alice [00:00:05]: Shall we start?\nBob [00:00:09]: Yes, the budget first.\n"
        val parsed = TranscriptFiles.parse("call.txt", txt.toByteArray())
        assertEquals(listOf("Alice", "Bob"), parsed.lines.map { it.speakerLabel })
        assertEquals("Yes, the budget first.", parsed.lines[1].text)
    }
}
