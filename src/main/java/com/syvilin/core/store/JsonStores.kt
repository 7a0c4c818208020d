package com.syvilin.core.store

import java.io.File

import kotlinx.serialization.json.Json

internal val StoreJson = Json { ignoreUnknownKeys = true; encodeDefaults = true }

@JvmName("writeFileAtomically")
internal fun writeAtomically(file: File, content: String) = file.writeAtomically(content)

/** Write [content] via a temp file and rename, falling back to a direct write if the rename fails. */
internal fun File.writeAtomically(content: String) {
    parentFile?.mkdirs()
    val tmp = File(parentFile, "$name.tmp")
    tmp.writeText(content)
    if (!tmp.renameTo(this)) {
        // A rename onto an existing file can fail, so delete the target and retry.
        delete()
        if (!tmp.renameTo(this)) {
            writeText(content)
            tmp.delete()
        }
    }
}
