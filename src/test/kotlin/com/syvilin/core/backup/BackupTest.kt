package com.syvilin.core.backup

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

// Jobs 44/45: the sealed records of a .ksbackup read back whole; a wrong key or a cut file is refused.
// Backup.key stays blank by design, so the test makes its own key.
class BackupTest {
    private val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
    private val prefix = ByteArray(8) { 7 }
    private val plain = Random(1).nextBytes(1_048_576 + 5_000) // two records

    private fun sealed(): ByteArray {
        val out = ByteArrayOutputStream()
        Backup.SealingOutputStream(out, key, prefix).use { it.write(plain) }
        return out.toByteArray()
    }

    private fun open(bytes: ByteArray, with: SecretKeySpec = key) =
        Backup.OpeningInputStream(ByteArrayInputStream(bytes), with, prefix).readBytes()

    @Test
    fun recordsRoundTrip() = assertArrayEquals(plain, open(sealed()))

    @Test
    fun wrongKeyAndCutFileAreRefused() {
        val wrong = assertThrows(BackupException::class.java) { open(sealed(), SecretKeySpec(ByteArray(32), "AES")) }
        assertEquals("Wrong password, or the backup is damaged.", wrong.message)
        val bytes = sealed()
        val cut = assertThrows(BackupException::class.java) { open(bytes.copyOf(bytes.size - 100)) }
        assertEquals("This backup is incomplete.", cut.message)
    }
}
