package com.syvilin.core.export

import java.io.IOException

/** The text shown when an export or connection test fails. */
fun Throwable.exportMessage(): String = when (this) {
    is ExportException -> message.orEmpty()
    is IOException -> "Could not reach the server: ${message ?: javaClass.simpleName}"
    else -> message ?: "Export failed"
}

@JvmName("exportMessageOf")
fun exportMessage(t: Throwable): String = t.exportMessage()
