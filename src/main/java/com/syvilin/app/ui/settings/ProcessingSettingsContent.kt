/*
 * Renders two settings sections from an AppSettings snapshot and sends every change to a
 * SettingsViewModel setter. Neither composable writes settings itself. ProcessingSettingsContent
 * covers recording, transcription and analysis options. AppearanceSettingsContent covers the theme
 * mode and wallpaper colours. Toggles, the dropdown and the radio rows read their values straight
 * from settings, so they change only when a new snapshot arrives. The slider and the two text
 * fields keep local state so that dragging and typing show at once.
 */
package com.syvilin.app.ui.settings

import com.syvilin.app.ui.common.DropdownSelector
import com.syvilin.app.ui.common.ToggleRow
import android.os.Build
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.Microphone
import com.syvilin.core.ai.ThemeMode
import kotlin.math.roundToInt

/**
 * Emits its controls without a wrapping layout, so they fall into whatever Column or other
 * container the caller provides.
 */
@Composable
fun ProcessingSettingsContent(settings: AppSettings, vm: SettingsViewModel) {
  ToggleRow(
    "Clean up audio while recording",
    "Android's noise suppression and automatic volume, which help with a noisy room and quiet voices. Turn off if transcripts get worse on your phone.",
    settings.audioCleanup,
    { vm.setAudioCleanup(it) },
  )
  ToggleRow(
    "Bookmark with the headphone button",
    "While recording, pressing play/pause on wired or Bluetooth headphones marks the moment. The phone buzzes to confirm.",
    settings.headsetBookmarks,
    { vm.setHeadsetBookmarks(it) },
  )
  DropdownSelector(
    "Microphone",
    settings.microphone,
    Microphone.entries,
    { it.label },
    { vm.setMicrophone(it) },
  )
  // The slider edits a local copy; the setting is saved once dragging ends.
  val secondsState = remember(settings.chunkSeconds) { mutableIntStateOf(settings.chunkSeconds) }
  // Reads the local slider value rather than settings.chunkSeconds, so the label follows the thumb
  // during a drag before anything is saved.
  Text(
    "Live transcript update interval: ${secondsState.intValue}s",
    style = MaterialTheme.typography.bodyMedium,
  )
  Text(
    "Shorter parts update the live transcript sooner; longer parts give the transcription service more context.",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    style = MaterialTheme.typography.bodySmall,
  )
  // The range is 10 to 120 seconds, snapped to steps of 5: 37.4 is stored as 35.
  Slider(
    secondsState.intValue.toFloat(),
    { secondsState.intValue = ((it / 5).roundToInt() * 5).coerceIn(10, 120) },
    valueRange = 10f..120f,
    onValueChangeFinished = { vm.setChunkSeconds(secondsState.intValue) },
  )
  // This remember has no key, unlike the slider's, so the field keeps its own text across
  // recompositions even if settings.transcriptionLanguage changes elsewhere. An empty field is
  // saved as empty text while the placeholder shows Auto.
  val transcriptionLanguageState = remember { mutableStateOf(settings.transcriptionLanguage) }
  OutlinedTextField(
    transcriptionLanguageState.value,
    {
      // The local state is updated first, so the typed character appears without waiting for the
      // view model to publish new settings. Every keystroke is then saved, not only the final
      // text.
      transcriptionLanguageState.value = it
      vm.setTranscriptionLanguage(it)
    },
    Modifier.fillMaxWidth(),
    label = { Text("Transcription language") },
    placeholder = { Text("Auto") },
    singleLine = true,
  )
  // Works the same way as the transcription language field: unkeyed local text, saved on each
  // change.
  val outputLanguageState = remember { mutableStateOf(settings.outputLanguage) }
  OutlinedTextField(
    outputLanguageState.value,
    {
      outputLanguageState.value = it
      vm.setOutputLanguage(it)
    },
    Modifier.fillMaxWidth(),
    label = { Text("Output language") },
    placeholder = { Text("Auto") },
    singleLine = true,
  )
  ToggleRow(
    "Write running notes during the meeting",
    "Every ten minutes the AI notes what was said, so the summary of a long meeting is ready sooner",
    settings.liveNotes,
    { vm.setLiveNotes(it) },
  )
  ToggleRow(
    "Detect speakers over the whole meeting when it ends",
    "Re-transcribes the full recording with a speaker-aware model for consistent speakers.",
    settings.finalDiarizationPass,
    { vm.setFinalDiarizationPass(it) },
  )
  ToggleRow(
    "Separate speakers with AI",
    "When the transcription service can't tell voices apart, the AI model splits the transcript by speaker.",
    settings.llmSpeakerSeparation,
    { vm.setLlmSpeakerSeparation(it) },
  )
  ToggleRow(
    "Suggest real names for unknown speakers",
    "Uses introductions and names mentioned in the meeting. You confirm each suggestion.",
    settings.suggestSpeakerNames,
    { vm.setSuggestSpeakerNames(it) },
  )
  ToggleRow(
    "Generate insights automatically",
    "Summary, action items, highlights, gaps and questions as soon as a meeting ends.",
    settings.autoAnalyze,
    { vm.setAutoAnalyze(it) },
  )
}

@Composable
fun AppearanceSettingsContent(settings: AppSettings, vm: SettingsViewModel) {
  // selectableGroup lets accessibility services treat the rows below as a single radio group.
  Column(Modifier.selectableGroup()) {
    // Builds one row per ThemeMode entry. A row is marked selected when it equals
    // settings.themeMode, so exactly one shows as chosen.
    ThemeMode.entries.forEach { mode ->
      Row(
        Modifier
          .fillMaxWidth()
          .selectable(
            selected = settings.themeMode == mode,
            role = Role.RadioButton,
            onClick = { vm.setThemeMode(mode) },
          )
          .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // The onClick is null, so the whole selectable row takes the tap and the button is only a
        // visual indicator without its own click target.
        RadioButton(settings.themeMode == mode, null)
        Text(
          mode.label,
          Modifier.padding(start = 12.dp),
          style = MaterialTheme.typography.bodyLarge,
        )
      }
    }
  }
  // Wallpaper-based colours exist from Android 12 (API 31) on.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    // The toggle is not shown below API 31. The stored dynamicColor value is then left untouched
    // by this screen.
    ToggleRow(
      "Colours from your wallpaper",
      "Otherwise SyviLin uses its own indigo colours.",
      settings.dynamicColor,
      { vm.setDynamicColor(it) },
    )
  }
}
