/*
 * Renders one captured value in one of seventeen ways, chosen by flags. Most branches show a
 * single Text built from fields of the value; two render message content as markdown, two show a
 * TextButton whose click handler is remembered, one shows a TimePicker and the last an Icon. Each
 * branch casts vm to the type it expects, so the flags number and the runtime type of vm must be
 * passed together; a mismatched pair fails with ClassCastException during composition.
 */
package com.syvilin.app.ui.notes

import androidx.compose.material3.CardKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.TimePickerKt
import androidx.compose.material3.TimePickerStateImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.unit.DensityKt
import com.syvilin.app.ui.home.`ComposableSingletons$HomeScreenKt`
import com.syvilin.app.ui.home.`HomeScreenKt$HomeScreen$15$1$4$$ExternalSyntheticLambda0`
import com.syvilin.app.ui.home.HomeViewModel
import com.syvilin.app.ui.schedule.ScheduleEditViewModel
import com.syvilin.core.ai.NoteAction
import com.syvilin.core.ai.tts.Voice
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.backup.BackupEvery
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.AskSource
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ExcerptRef
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.speakers.VoiceProfile
import com.syvilin.core.transcript.TranscriptFormatter
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale
import okio.Okio

/** Small composable bodies that render one captured value. */
class NoteScreenBodyContent(
    val flags: Int,
    val vm: Any?
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        // When the caller's change mask has 0b10 in its low two bits (for example i = 2) and the
        // composer is skipping, the group is skipped and the last output stays; any other mask,
        // such as i = 0 or i = 1, recomposes.
        if (i and 0b11 == 0b10 && composer.skipping) { composer.skipToGroupEnd(); return }
        when (flags) {
            0 -> {
                // The replace group wraps only the remember, so its slot stays at a fixed
                // position. onApply is rebuilt when a different NoteViewModel instance arrives;
                // otherwise the same NoteScreenWarmupActions object, which calls
                // applyResult(true), is reused.
                composer.startReplaceGroup(459151570)
                val model = vm as NoteViewModel
                val changedInstance = composer.changedInstance(model)
                var onApply = composer.rememberedValue()
                if (changedInstance || onApply == Composer.Empty) {
                    onApply = NoteScreenWarmupActions(model, 0)
                    composer.updateRememberedValue(onApply)
                }
                composer.end(false)
                CardKt.TextButton(onApply as () -> Unit, null, false, null, null, null, null, null, null, `ComposableSingletons$NoteScreenKt`.lambda_8, composer, 805306368, 510)
            }
            1 -> Okio.MarkdownText_FNF3uiM((vm as AskMessage).content, null, 0L, composer, 0)
            2 -> {
                val source = vm as AskSource
                val label = source.label
                // A blank label becomes null and is dropped by filterNotNull, as is a null
                // startMs, so only the parts present are joined with " · ". Example: label "", a
                // 50-character title and startMs null give just the title's first 40 characters;
                // with a label and a start time, all three parts appear in the order label, title,
                // timestamp.
                val shownLabel = if (label.isBlank()) null else label
                val title = source.title.take(40)
                val startMs = source.startMs
                TextKt.Text__4IGK_g(arrayOf(shownLabel, title, if (startMs != null) TranscriptFormatter.timestamp(startMs) else null).filterNotNull().joinToString(" · "),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
            3 -> {
                // Same remember pattern as branch 0, under its own key, rebuilt only when the
                // HomeViewModel instance changes.
                composer.startReplaceGroup(-79808969)
                val model = vm as HomeViewModel
                val changedInstance = composer.changedInstance(model)
                var onClick = composer.rememberedValue()
                if (changedInstance || onClick == Composer.Empty) {
                    onClick = `HomeScreenKt$HomeScreen$15$1$4$$ExternalSyntheticLambda0`(model, 1)
                    composer.updateRememberedValue(onClick)
                }
                composer.end(false)
                CardKt.TextButton(onClick as () -> Unit, null, false, null, null, null, null, null, null, `ComposableSingletons$HomeScreenKt`.lambda_23, composer, 805306368, 510)
            }
            4 -> Okio.MarkdownText_FNF3uiM((vm as ChatMessage).content, null, 0L, composer, 0)
            5 -> {
                val ref = vm as ExcerptRef
                // Shows the excerpt range as two formatted timestamps joined by an en dash, start
                // first.
                TextKt.Text__4IGK_g("Asking about " + TranscriptFormatter.timestamp(ref.startMs) + "–" + TranscriptFormatter.timestamp(ref.endMs),
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
            6 -> TextKt.Text__4IGK_g("Edit line at " + TranscriptFormatter.timestamp((vm as TranscriptSegment).startMs),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            7 -> TextKt.Text__4IGK_g((vm as NoteAction).label,
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            8 -> TextKt.Text__4IGK_g("Marked " + TranscriptFormatter.timestamp((vm as Bookmark).atMs),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            9 -> TextKt.Text__4IGK_g(if ((vm as ScheduleEditViewModel).isNew) "Schedule a recording" else "Edit schedule",
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            10 -> TimePickerKt.TimePicker_mT9BvqQ(vm as TimePickerStateImpl, null, null, 0, composer, 0)
            // Short weekday name in the device's default locale, so DayOfWeek.MONDAY shows as
            // "Mon" under an English locale.
            11 -> TextKt.Text__4IGK_g((vm as DayOfWeek).getDisplayName(TextStyle.SHORT, Locale.getDefault()),
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            12 -> {
                val title = (vm as ScheduledRecording).title
                // A blank title falls back to "Scheduled recording", so the prompt never shows
                // empty quotes.
                TextKt.Text__4IGK_g("Delete “" + (if (title.isBlank()) "Scheduled recording" else title) + "”?",
                    null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            }
            13 -> TextKt.Text__4IGK_g((vm as BackupEvery).label,
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            14 -> TextKt.Text__4IGK_g((vm as Voice).name,
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            // Branch 15 shows the model name of a usage total; any flags value above 15 reaches
            // the final branch, which expects a VoiceProfile.
            15 -> TextKt.Text__4IGK_g("Price of " + (vm as UsageLedger.ModelTotal).model,
                null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            else -> IconKt.Icon_ww6aTOc(DensityKt.getDelete(), "Forget " + (vm as VoiceProfile).name, null, 0L, composer, 0, 12)
        }

    }
}
