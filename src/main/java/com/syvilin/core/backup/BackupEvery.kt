package com.syvilin.core.backup

import kotlinx.serialization.Serializable

/** How often the workspace is backed up automatically; [days] is the interval (0 = never). */
@Serializable
enum class BackupEvery(val label: String, val days: Int) {
    OFF("Off", 0),
    DAILY("Every day", 1),
    WEEKLY("Every week", 7),
}
