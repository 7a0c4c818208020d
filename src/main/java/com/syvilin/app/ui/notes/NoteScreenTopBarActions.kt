/*
 * Composes a single button, or for flag 10 a whole top bar, whose click runs onBack; flags choose
 * which stored content lambda from another screen fills it. Flags 0, 1, 3, 6, 8, 9 and 11 to 13
 * produce an IconButton, and flags 2, 4, 5, 7 and 14 upward produce a TextButton. onBack is only
 * passed on as the click callback and is never called here.
 */
package com.syvilin.app.ui.notes

import androidx.compose.material3.AppBarKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import com.syvilin.app.ui.ask.`ComposableSingletons$AskAllScreenKt`
import com.syvilin.app.ui.meeting.`ComposableSingletons$AgendaCardKt`
import com.syvilin.app.ui.meeting.`ComposableSingletons$MeetingScreenKt`
import com.syvilin.app.ui.meeting.`ComposableSingletons$MeetingTabsKt`
import com.syvilin.app.ui.people.`ComposableSingletons$PeopleScreensKt`
import com.syvilin.app.ui.projects.`ComposableSingletons$ProjectScreensKt`
import com.syvilin.app.ui.recap.`ComposableSingletons$RecapScreenKt`
import com.syvilin.app.ui.recording.`ComposableSingletons$RecordingScreenKt`
import com.syvilin.app.ui.schedule.`ComposableSingletons$ScheduleEditScreenKt`
import com.syvilin.app.ui.schedule.`ComposableSingletons$ScheduleTabKt`
import com.syvilin.app.ui.settings.`ComposableSingletons$DataSectionsKt`
import com.syvilin.app.ui.settings.`ComposableSingletons$FormatSectionsKt`
import com.syvilin.app.ui.tasks.`ComposableSingletons$TasksTabKt`

/** Buttons that run the captured callback, for top bars and dialogs across screens. */
class NoteScreenTopBarActions(
    val onBack: () -> Unit,
    val flags: Int
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        // Skipped, like the other composables here, when the mask's low bits equal 0b10 and the
        // composer allows it.
        if (i and 0b11 == 0b10 && composer.skipping) { composer.skipToGroupEnd(); return }
        when (flags) {
            // NoteScreenAppBarHost uses flag 0 for the note editor's back button.
            0 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$NoteScreenKt`.lambda_1, composer, 196608, 30)
            1 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$AskAllScreenKt`.lambda_2, composer, 196608, 30)
            // TextButton calls pass their content lambda as the tenth argument; IconButton calls
            // pass it as the sixth, after onBack and four defaults.
            2 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$AgendaCardKt`.lambda_3, composer, 805306368, 510)
            3 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$MeetingScreenKt`.lambda_1, composer, 196608, 30)
            // Flags 4 and 5 both take content from MeetingTabs, but use different stored lambdas,
            // 41 and 34.
            4 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$MeetingTabsKt`.lambda_41, composer, 805306368, 510)
            5 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$MeetingTabsKt`.lambda_34, composer, 805306368, 510)
            6 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$PeopleScreensKt`.lambda_2, composer, 196608, 30)
            7 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$ProjectScreensKt`.lambda_14, composer, 805306368, 510)
            8 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$ProjectScreensKt`.lambda_7, composer, 196608, 30)
            9 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$ProjectScreensKt`.lambda_2, composer, 196608, 30)
            // Flag 10 nests this class: the app bar's navigation slot holds a new instance with
            // flag 9, remembered under a fixed key, so the same onBack drives that IconButton. Its
            // title is the stored ProjectScreens lambda_1, and the actions slot is left null.
            10 -> AppBarKt.TopAppBar_GHTll3U(`ComposableSingletons$ProjectScreensKt`.lambda_1, null, ThreadMap_jvmKt.rememberComposableLambda(372055132, NoteScreenTopBarActions(onBack, 9), composer), null, 0.0f, null, null, composer, 390, 250)
            11 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$RecapScreenKt`.lambda_2, composer, 196608, 30)
            12 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$RecordingScreenKt`.lambda_1, composer, 196608, 30)
            13 -> CardKt.IconButton(onBack, null, false, null, null, `ComposableSingletons$ScheduleEditScreenKt`.lambda_1, composer, 196608, 30)
            14 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$ScheduleTabKt`.lambda_14, composer, 805306368, 510)
            15 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$DataSectionsKt`.lambda_6, composer, 805306368, 510)
            // Flag 16, and any larger value through the final branch, show TextButtons whose
            // content comes from the settings and tasks screens.
            16 -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$FormatSectionsKt`.lambda_6, composer, 805306368, 510)
            else -> CardKt.TextButton(onBack, null, false, null, null, null, null, null, null, `ComposableSingletons$TasksTabKt`.lambda_5, composer, 805306368, 510)
        }
    }
}
