package com.syvilin.core.ai

import kotlinx.serialization.Serializable

/** Settings for delivering the finished note to local files and configured outlets. */
@Serializable
data class ExportSettings(
    /** Whether the raw transcript is included in exports (off by default). */
    val includeTranscript: Boolean = false,
    val emailTo: String = "",
    val notionParent: String = "",
    val affineServer: String = "https://app.affine.pro",
    val affineWorkspaceId: String = "",
    val caldavUrl: String = "",
    /** CalDAV collection used for tasks. */
    val caldavTasksUrl: String = "",
    val caldavUser: String = "",
    val caldavEvent: Boolean = true,
    val caldavTasks: Boolean = true,
    val caldavTaskSync: Boolean = true,
    val calendarLookup: Boolean = true,
    val googleDirectUpload: Boolean = false,
    val markdownFolder: String = "",
    val markdownTranscript: Boolean = true,
)
