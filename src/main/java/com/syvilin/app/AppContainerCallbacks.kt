/*
 * Holds internal top-level lambdas: list item keys, a logger, text helpers for recording states,
 * bytes and audio effects, navigation argument and option builders, and no-op sinks for floats and
 * text. None of them keep state, so each can be called in any order.
 */
package com.syvilin.app

import android.media.audiofx.AudioEffect
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.recording.RecordingState
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.model.WordTiming
import java.io.File

internal val noteKey = { note: Note -> note.id }

/**
 * Every message is logged at info level under the fixed "SyviLin" tag.
 */
internal val logMessage: (String) -> Unit = { message -> AppLog.i("SyviLin", message) }

// Class name of the state, followed by the paused flag while recording.
internal val recordingStateDescription = { state: RecordingState ->
    state.javaClass.name + ((state as? RecordingState.Recording)?.paused ?: "")
}

// Rebuilds the active auto-recording entry with its flag cleared.
internal val clearActiveFlag = { st: AutoRecord.State ->
    val active = st.active
    st.copy(
        active = if (active != null) {
            // The positional arguments keep end, key, meetingId and title unchanged, and the
            // trailing false is the cleared flag.
            AutoRecord.Active(active.end, active.key, active.meetingId, active.title, false)
        } else {
            null
        },
    )
}

internal val ignoreValue: (Float) -> Unit = {}

internal val providerLabel = { id: ProviderId -> id.displayName }

/**
 * Gives two uppercase hex digits with zero padding, so byte 10 becomes "0A" and byte -1 becomes
 * "FF".
 */
internal val hexByte = { b: Byte -> String.format("%02X", b) }

internal val effectName = { effect: AudioEffect -> effect.javaClass.simpleName }

internal val markTranscribing = { meeting: Meeting -> meeting.copy(status = MeetingStatus.TRANSCRIBING) }

// Short tag identifying the recording state.
internal val recordingStateTag = { state: RecordingState ->
    when (state) {
        is RecordingState.Recording -> "rec-" + state.paused + "-" + state.interruption
        is RecordingState.Finishing -> "finishing"
        // With no else branch this when must stay exhaustive, so any new RecordingState subtype
        // needs its own tag here.
        RecordingState.Idle -> "idle"
    }
}

internal val wordText = { word: WordTiming -> word.text }

internal val isRegularFile = { file: File -> file.isFile }

/**
 * Ignores its input and always returns a new empty map.
 */
internal val clearMap = { _: Map<*, *> -> emptyMap<Any?, Any?>() }

internal val stringArgument: NavArgumentBuilder.() -> Unit = { type = NavType.StringType }

/**
 * Nullable with a null default, so a route may leave this argument out.
 */
internal val optionalStringArgument: NavArgumentBuilder.() -> Unit = {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/**
 * A missing argument reads as 0.
 */
internal val intArgumentDefaultZero: NavArgumentBuilder.() -> Unit = {
    type = NavType.IntType
    defaultValue = 0
}

internal val clearBackStack: NavOptionsBuilder.() -> Unit = { popUpTo(0) }

internal val singleTop: NavOptionsBuilder.() -> Unit = { launchSingleTop = true }

internal val askMessageKey = { message: AskMessage -> message.id }

internal val ignoreText: (String) -> Unit = {}
