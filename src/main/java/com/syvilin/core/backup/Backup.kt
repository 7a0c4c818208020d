package com.syvilin.core.backup

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.FilterInputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.util.zip.ZipInputStream

import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SyviLin backup format, version 1.
 *
 *     file   = magic ‖ version(u32) ‖ iterations(u32) ‖ salt(16)
 *              ‖ prefix(8) ‖ record{1..n}
 *     record = ctLen(u32 BE) ‖ AES-256-GCM(zip bytes)
 *        IV  = prefix(8) ‖ counter(u32 BE), zero for the first record
 *        AAD = empty, or the single byte 1 for the last record (so a file cut at a record boundary is caught)
 */
internal object Backup {

    val MAGIC = "KSBACKUP".toByteArray(Charsets.UTF_8)

    fun key(password: CharArray, salt: ByteArray, iterations: Int): SecretKeySpec {
        val spec = PBEKeySpec(password, salt, iterations, 256)
        try {
            val bytes = SecretKeyFactory.getInstance("").generateSecret(spec).encoded
            return SecretKeySpec(bytes, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    /** Buffers written bytes and seals them into records of up to 1 MiB, each a 4-byte length then the ciphertext. */
    class SealingOutputStream(
        private val out: OutputStream,
        private val key: SecretKeySpec,
        private val prefix: ByteArray,
    ) : OutputStream() {

        private val buffer = ByteArray(1048576)
        private var size = 0
        private var index = 0
        private var closed = false

        override fun write(b: Int) {
            if (size == buffer.size) seal(final = false)
            buffer[size++] = b.toByte()
        }

        override fun write(b: ByteArray, off: Int, len: Int) {
            var offset = off
            var remaining = len
            while (remaining > 0) {
                if (size == buffer.size) seal(final = false)
                val n = minOf(remaining, buffer.size - size)
                System.arraycopy(b, offset, buffer, size, n)
                size += n
                offset += n
                remaining -= n
            }
        }

        override fun close() {
            if (closed) return
            closed = true
            seal(final = true)
            out.flush()
            out.close()
        }

        // Flushing does not emit a record; only `close()` writes the final one.
        override fun flush() = out.flush()

        private fun seal(final: Boolean) {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val iv = ByteBuffer.allocate(12).put(prefix).putInt(index).array()
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
            cipher.updateAAD(if (final) LAST else ByteArray(0))
            val ciphertext = cipher.doFinal(buffer, 0, size)

            val stream = DataOutputStream(out)
            stream.writeInt(ciphertext.size)
            stream.write(ciphertext)
            index += 1
            size = 0
        }
    }

    /** Opens records one at a time, trying each as a middle record and then as the final one. */
    class OpeningInputStream(
        input: InputStream,
        private val key: SecretKeySpec,
        private val prefix: ByteArray,
    ) : InputStream() {

        private val data = DataInputStream(input)
        private var plain = ByteArray(0)
        private var pos = 0
        private var index = 0
        private var finished = false

        override fun read(): Int {
            while (pos >= plain.size) if (!next()) return -1
            return plain[pos++].toInt() and 0xFF
        }

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (len == 0) return 0
            while (pos >= plain.size) if (!next()) return -1
            val n = minOf(len, plain.size - pos)
            System.arraycopy(plain, pos, b, off, n)
            pos += n
            return n
        }

        private fun next(): Boolean {
            if (finished) return false

            val length = try {
                data.readInt()
            } catch (e: EOFException) {
                throw BackupException("This backup is incomplete.", e)
            }
            // A record holds at least the 16-byte tag and at most 1 MiB of plaintext plus the tag.
            if (length !in 16..1048592) throw BackupException(DAMAGED, null)

            val ciphertext = ByteArray(length)
            try {
                data.readFully(ciphertext)
            } catch (e: EOFException) {
                throw BackupException("This backup is incomplete.", e)
            }

            // A failure on the first record most likely means a wrong password.
            val sealed = open(ciphertext, final = false)
            val last = if (sealed == null) {
                open(ciphertext, final = true)?.also { finished = true }
                    ?: throw BackupException(if (index == 0) "Wrong password, or the backup is damaged." else DAMAGED, null)
            } else {
                sealed
            }

            plain = last
            pos = 0
            index += 1
            return true
        }

        private fun open(ciphertext: ByteArray, final: Boolean): ByteArray? = try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val iv = ByteBuffer.allocate(12).put(prefix).putInt(index).array()
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            cipher.updateAAD(if (final) LAST else ByteArray(0))
            cipher.doFinal(ciphertext)
        } catch (_: AEADBadTagException) {
            null
        }
    }

    /** Keeps the entry consumer from closing the zip stream under it. */
    private class NonClosing(stream: ZipInputStream) : FilterInputStream(stream) {
        override fun close() = Unit
    }

    class Entry(
        val path: String,
        val time: Long,
        val compress: Boolean,
        val open: () -> InputStream,
    ) {
        companion object
    }

    /** Reads a backup, handing each file entry to `onEntry` as it is reached. */
    suspend fun read(
        stream: InputStream,
        cs: CharArray,
        onEntry: suspend (path: String, body: InputStream) -> Unit,
    ) {
        val data = DataInputStream(stream)

        val magic = ByteArray(MAGIC.size)
        try {
            data.readFully(magic)
        } catch (e: EOFException) {
            throw BackupException("This isn't a SyviLin backup.", e)
        }
        if (!magic.contentEquals(MAGIC)) throw BackupException("This isn't a SyviLin backup.", null)

        if (data.readInt() != 1) {
            throw BackupException("This backup was made by a newer version of SyviLin.", null)
        }
        val iterations = data.readInt()
        if (iterations !in 10_000..10_000_000) throw BackupException(DAMAGED, null)
        val salt = ByteArray(16).also(data::readFully)
        val prefix = ByteArray(8).also(data::readFully)

        val records = OpeningInputStream(stream, key(cs, salt, iterations), prefix)
        ZipInputStream(records).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory) continue
                onEntry(entry.name, NonClosing(zip))
            }
            // The zip reader stops at its own end of directory; reading on makes every
            // remaining record authenticate and reaches the final one.
            while (records.read() >= 0) Unit
        }
    }

    private const val DAMAGED = "This backup is damaged."

    /** The associated data that marks the last record. */
    private val LAST = byteArrayOf(1)
}
