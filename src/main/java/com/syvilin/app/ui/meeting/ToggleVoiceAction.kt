/*
 * Acts as a click handler that toggles voice capture. If the voice phase is not OFF it stops
 * voice, and otherwise it starts voice only when the microphone permission is already granted; if
 * not, it requests the permission through the launcher.
 */
package com.syvilin.app.ui.meeting

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat

class ToggleVoiceAction(
    private val vm: MeetingViewModel,
    private val context: Context,
    private val micPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val voicePhaseDelegate: State<VoicePhase>,
) : () -> Unit {
    override fun invoke() {
        // The phase is read from the delegate at click time, so the choice follows the phase
        // current at the press, not at construction.
        if (voicePhaseDelegate.value != VoicePhase.OFF) vm.stopVoice()
        else if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO,
            ) == PackageManager.PERMISSION_GRANTED
        ) vm.startVoice()
        else micPermission.launch(Manifest.permission.RECORD_AUDIO)
    }
}
