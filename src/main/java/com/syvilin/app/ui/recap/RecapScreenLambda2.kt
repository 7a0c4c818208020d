/*
 * Supplies two composable pieces: dropdown entries that choose how a meeting is formatted, and
 * buttons that try out an AI provider from settings. Each dropdown entry calls the caller's
 * callback first, then writes false into the shared expanded state, so the caller's menu closes
 * after any pick. The provider buttons give each view-model call the same status state. Which
 * buttons appear depends on the provider's capability flags and its key link.
 */
package com.syvilin.app.ui.recap

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.syvilin.app.ui.settings.SettingsViewModel
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.model.Meeting
import com.syvilin.core.recap.WeeklyRecap

/** Dropdown entries for picking a meeting's format: auto, built-in types, custom formats, manage. */
@Composable
internal fun ColumnScope.FormatMenuItems(
    onPickType: (MeetingType?) -> Unit,
    customFormats: List<CustomFormat>,
    onManageFormats: () -> Unit,
    meeting: Meeting,
    expanded: MutableState<Boolean>,
    onPickCustom: (CustomFormat) -> Unit,
) {
    // Picking Auto passes null, which the caller gets in place of a built-in type.
    DropdownMenuItem(
        text = { Text("Auto") },
        onClick = {
            onPickType(null)
            expanded.value = false
        },
    )
    // Adds one entry per built-in type, in enum declaration order, labelled with the enum name.
    MeetingType.entries.forEach { type ->
        DropdownMenuItem(
            text = { Text(type.name) },
            onClick = {
                onPickType(type)
                expanded.value = false
            },
        )
    }
    // The divider appears only when custom formats exist, so the always-drawn divider below never
    // sits next to another one.
    if (customFormats.isNotEmpty()) {
        HorizontalDivider()
    }
    customFormats.forEach { format ->
        DropdownMenuItem(
            text = { Text(format.name) },
            onClick = {
                onPickCustom(format)
                expanded.value = false
            },
        )
    }
    // Always drawn, so the manage entry stays separated even when no custom formats are listed.
    HorizontalDivider()
    DropdownMenuItem(
        text = { Text("Manage formats…") },
        onClick = {
            onManageFormats()
            expanded.value = false
        },
        leadingIcon = { Icon(Icons.Filled.Edit, contentDescription = null) },
    )
}

/** Action buttons of a provider card in settings. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.ProviderActions(
    vm: SettingsViewModel,
    provider: ProviderId,
    status: MutableState<String>,
    context: Context,
    chatModel: MutableState<String>,
    ttsModel: MutableState<String>,
) {
    FilledTonalButton(onClick = { vm.testConnection(provider, status) }) { Text("Test") }
    OutlinedButton(onClick = { vm.listModels(provider, status) }) { Text("Models") }
    // Chat and TTS test buttons appear only when the provider's flags allow them, while Test and
    // Models always show.
    if (provider.supportsChat) {
        OutlinedButton(onClick = { vm.testChat(provider, chatModel, status) }) { Text("Test chat") }
    }
    if (provider.supportsTts) {
        OutlinedButton(onClick = { vm.testTts(provider, ttsModel, status) }) { Text("Test TTS") }
    }
    // A blank key link hides this button. Otherwise the link opens through ACTION_VIEW in whatever
    // app handles that URI.
    if (provider.keyUrl.isNotBlank()) {
        TextButton(onClick = {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(provider.keyUrl)))
        }) { Text("Get a key") }
    }
}
