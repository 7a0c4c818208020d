package com.syvilin.core.diagnostics

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

// The log a problem report is built from holds each line with keys scrubbed.
class DiagnosticLogTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun linesAreKeptWithKeysHidden() {
        val log = DiagnosticLog(tmp.root, clock = { 0L })
        log.add(DiagnosticLog.Level.WARN, "Ai", "Request failed, api_key=sk-abcdefghijklmnop1234 for ann@example.com", null)
        val text = log.current.readText()
        assertTrue(text, text.contains(" W Ai: Request failed, api_key=[hidden] for [email]"))
        assertFalse(text.contains("abcdefghijklmnop"))
    }
}
