package com.syvilin.core.pipeline

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Best-effort delete; a failure is returned instead of thrown. */
private suspend fun deleteFileQuietly(path: String): Result<Boolean> =
  withContext(Dispatchers.IO) { runCatching { File(path).delete() } }
