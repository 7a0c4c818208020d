/*
 * Draws one of two pieces, chosen by flags. With 0 it draws a full-width outlined field showing
 * prompt, whose edits go to a handler that holds customPrompt. Otherwise it draws an icon,
 * choosing between a stop and a volume icon by comparing customPrompt's value with "note-" plus
 * prompt. NoteScreenTrailingActions uses the second form, passing the note id and its speaking
 * state.
 */
package com.syvilin.app.ui.notes

import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.ParagraphKt
import androidx.core.os.BundleKt
import com.syvilin.app.ui.meeting.`MeetingTabsKt$$ExternalSyntheticLambda10`

/** Custom prompt field, or the read-aloud icon that turns to stop while this note is spoken. */
class NoteScreenPromptEditor(
    val prompt: String,
    val customPrompt: MutableState<Any?>,
    val flags: Int
) : (ComposerImpl, Int) -> Unit {

    override fun invoke(composer: ComposerImpl, i: Int) {
        if (i and 0b11 == 0b10 && composer.skipping) { composer.skipToGroupEnd(); return }
        when (flags) {
            0 -> {
                val modifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                composer.startReplaceGroup(459176069)
                var onValueChange = composer.rememberedValue()
                // The change handler is built only on first composition, with no change check, and
                // is reused after that.
                if (onValueChange == Composer.Empty) {
                    onValueChange = `MeetingTabsKt$$ExternalSyntheticLambda10`(customPrompt, 10)
                    composer.updateRememberedValue(onValueChange)
                }
                composer.end(false)
                OutlinedTextFieldKt.OutlinedTextField(prompt, onValueChange as (String) -> Unit, modifier, false, false, null, null,
                    `ComposableSingletons$NoteScreenKt`.lambda_14, null, null, null, null, null, false, null, null, null, false, 0, 0, null,
                    null, null, composer, 12583344, 0, 0, 8388472)
            }
            else -> {
                // Example: prompt "42" with the state holding "note-42" shows Stop with "Stop
                // reading"; null or "note-7" shows the volume icon and "Read aloud".
                val speakingThis = customPrompt.value as String? == "note-" + prompt
                IconKt.Icon_ww6aTOc(if (speakingThis) ParagraphKt.getStop() else BundleKt.getVolumeUp(),
                    if (speakingThis) "Stop reading" else "Read aloud", null, 0L, composer, 0, 12)
            }
        }

    }
}
