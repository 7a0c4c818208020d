package com.syvilin.core.backup

import kotlinx.serialization.Serializable

/**
 * What the auto-backup has last done. [lastAt]/[lastFile] describe the last success (0/"" = never ran
 * successfully); [lastError]/[lastErrorAt] are the most recent failed attempt, so a persistently failing
 * backup is distinguishable from "hasn't run yet".
 */
@Serializable
data class AutoBackupStatus(
    val lastAt: Long = 0L,
    val lastFile: String = "",
    val lastError: String? = null,
    val lastErrorAt: Long = 0L,
)
