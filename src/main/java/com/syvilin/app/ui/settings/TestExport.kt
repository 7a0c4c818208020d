/*
 * Tests one export target after a short pause and stores the outcome as a status keyed by that
 * target in the export status flow, so the settings screen can show one result per target.
 */
package com.syvilin.app.ui.settings

import com.syvilin.app.export.ExportTarget
import com.syvilin.core.export.ExportResult
import com.syvilin.core.export.exportMessage
import com.syvilin.core.export.NotionExporter

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

suspend fun SettingsViewModel.testExport(target: ExportTarget) {
    delay(300)
    val status = try {
        val result: ExportResult? = when (target) {
            ExportTarget.Email, ExportTarget.GoogleDrive -> null // nothing to test
            ExportTarget.NOTION -> NotionExporter(
                http = container.exporter.http,
                token = container.exporter.secrets.read("export.notion.token") ?: "",
                parent = container.exporter.settings().export.notionParent,
            ).test()
            ExportTarget.AFFINE -> container.exporter.affineExporter().test()
            ExportTarget.CALDAV -> container.exporter.calDav().test()
        }
        // Targets with nothing to test produce null, so they report "Ready", as does a result
        // whose message is null.
        ProviderStatus.Ok(result?.message ?: "Ready")
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine stops instead of being shown as a failed
        // export.
        if (e is CancellationException) throw e
        ProviderStatus.Failed(e.exportMessage())
    }
    // Only this target's entry is replaced, and the other targets keep their statuses.
    _exportStatus.update { statuses ->
        if (statuses.isEmpty()) mapOf(target to status)
        else statuses.toMutableMap().also { it[target] = status }
    }
}
