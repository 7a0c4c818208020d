package com.syvilin.app.ui.common

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.syvilin.core.ai.ErrorFix

/**
 * The way out of an error: opens the settings page that fixes it (its name goes to [onFix]), or,
 * for a lost connection, "Try again" through [onClick]. Shows nothing when the error names no fix.
 */
@Composable
fun ErrorFixButton(error: String?, onFix: (String) -> Unit, onClick: () -> Unit = {}) {
    val fix = ErrorFix.of(error) ?: return
    val page = fix.page
    if (page != null) TextButton(onClick = { onFix(page) }) { Text(fix.label) }
    else TextButton(onClick = onClick) { Text(fix.label) }
}
