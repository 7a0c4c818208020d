/*
 * Single-argument callbacks that share one class; number, subject and detail mean different things
 * for each classId. For 0, number is a percent, subject a Person and detail a summary string, and
 * together they set a row's content description. For the other ids, subject is a SnapshotStateList
 * of FormatSection, number an index and detail the section to copy. The new text replaces that
 * list element.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.semantics.contentDescription
import com.syvilin.core.ai.FormatSection
import com.syvilin.core.series.TalkStats.Person
import kotlin.jvm.functions.Function1

/**
 * Callbacks selected by [classId]: the talk-time row's semantics (0), and edits of
 * the first (1) or second (other) field of a [FormatSection] held in a list.
 */
class TalkTimeCardItemLambda(
    private val number: Int,
    private val classId: Int,
    private val subject: Any?,
    private val detail: Any?
) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any = when (classId) {
        // Row semantics of [TalkTimeCard].
        0 -> {
            // The text written here matches the description format in TalkTimeCardContent's rows.
            val config = p1 as SemanticsConfiguration
            config.contentDescription =
                "${(subject as Person).name}: ${number} percent of the talking, ${detail as String}"
            Unit
        }

        1 -> {
            val newPrompt = p1 as String
            val newSections = subject as SnapshotStateList<FormatSection>
            val index = number
            val section = detail as FormatSection
            // Setting the element on the snapshot list lets composables that read it see the edit.
            // copy keeps the section's other fields. An index outside the list throws.
            newSections[index] = section.copy(prompt = newPrompt)
            Unit
        }

        else -> {
            val newBody = p1 as String
            val newSections = subject as SnapshotStateList<FormatSection>
            val index = number
            val section = detail as FormatSection
            // As in the prompt branch, only body changes, and the copy comes from the captured
            // section, not from the list's current element.
            newSections[index] = section.copy(body = newBody)
            Unit
        }
    }
}
