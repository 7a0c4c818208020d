package com.syvilin.app.ui.meeting

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.size
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.syvilin.core.model.Briefing
import com.syvilin.core.model.Meeting
import java.io.File

/**
 * Listen: read the summary aloud, and create, play or share the audio briefing. While something is
 * being spoken the button stops it instead.
 */
@Composable
internal fun ListenAction(meeting: Meeting, busy: Set<Busy>, vm: MeetingViewModel) {
    val open = remember { mutableStateOf<Any?>(false) }
    val speaking by vm.speaking.collectAsState()
    val context = LocalContext.current
    val hasSummary = meeting.insights != null
    val briefing = meeting.briefing
    Box {
        when {
            speaking != null -> IconButton(vm::stopSpeaking, content = ComposableSingletonsMeetingTabsLambda4.lambda33)
            Busy.BRIEFING in busy -> CircularProgressIndicator(Modifier.size(24.dp))
            else -> IconButton({ open.value = true }, content = ComposableSingletonsMeetingTabsLambda4.lambda34)
        }
        DropdownMenu(open.value == true, { open.value = false }) {
            // The first action stays disabled until a summary exists.
            DropdownMenuItem(ComposableSingletonsMeetingTabsLambda4.lambda35, { MeetingTabsBriefingAction(vm, open, 3)() }, leadingIcon = agendaCardLambda4[10], enabled = hasSummary)
            if (briefing?.audioPath != null) {
                DropdownMenuItem(agendaCardLambda4[11], { MeetingTabsBriefingAction(vm, open, 4)() }, leadingIcon = agendaCardLambda4[12])
                DropdownMenuItem(agendaCardLambda4[13], { shareBriefing(context, briefing, meeting, open) }, leadingIcon = agendaCardLambda4[14])
                DropdownMenuItem(agendaCardLambda4[15], { MeetingTabsBriefingAction(vm, open, 5)() }, leadingIcon = agendaCardLambda4[16])
            } else {
                DropdownMenuItem(agendaCardLambda4[17], { MeetingTabsBriefingAction(vm, open, 6)() }, leadingIcon = agendaCardLambda4[18], enabled = hasSummary)
            }
        }
    }
}

/** Shares the briefing's audio file; the menu closes first. */
private fun shareBriefing(context: Context, briefing: Briefing, meeting: Meeting, open: MutableState<Any?>) {
    open.value = false
    val file = File(briefing.audioPath ?: return)
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    val send = Intent(Intent.ACTION_SEND)
        .setType(when (file.extension) { "wav" -> "audio/wav"; "mp3" -> "audio/mpeg"; else -> "audio/mp4" })
        .putExtra(Intent.EXTRA_STREAM, uri)
        .putExtra(Intent.EXTRA_SUBJECT, "Audio briefing: ${meeting.title}")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    runCatching {
        context.startActivity(
            Intent.createChooser(send, "Share the audio briefing")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
        )
    }
}
