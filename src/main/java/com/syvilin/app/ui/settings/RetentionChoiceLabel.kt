/*
 * Shows, inside a row, the text that RecordingRetention.label produces from the settings'
 * keepRecordingsDays value.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.store.RecordingRetention

/** Human label for the chosen retention. */
@Composable
fun RowScope.RetentionChoiceLabel(settings: AppSettings) {
    Text(RecordingRetention.label(settings.keepRecordingsDays))
}
