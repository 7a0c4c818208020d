/*
 * Applies a list of items to either a meeting or a profile list, chosen by kind, and reports how
 * many things changed through a shared counter. Kind 0 rewrites segment text and keeps unchanged
 * segments as the same objects; other kinds merge profiles by id.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.model.Meeting
import com.syvilin.core.speakers.VoiceProfile
import kotlin.jvm.internal.Ref
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Kind 0 fixes misheard names in every transcript segment by replacing each heard phrase
 * with the right one, case-insensitively and longest phrase first, counting the segments
 * it changed. Any other kind adds the voice profiles not yet on file and counts them.
 */
internal class MergeUpdate(
    private val items: List<Any?>,
    private val changedCount: Ref.IntRef,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val meeting = p1 as Meeting
                val segments = meeting.segments.map { segment ->
                    var text = segment.text
                    // Rules run longest heard phrase first, so a phrase like "New York office" is
                    // replaced before a shorter rule for "York" can alter part of it.
                    for (rule in (items as List<Pair<String, String>>).sortedBy { -it.first.length }) {
                        val heardInRealSpeech = rule.component1()
                        val correctUsage = rule.component2()
                        // Heard text is split on whitespace, and a rule that is blank after
                        // trimming is skipped.
                        val spokenForm = heardInRealSpeech.trim().split("\\s+".toRegex()).filter { it.isNotEmpty() }
                        if (spokenForm.isEmpty()) continue

                        // Match the heard words as a whole phrase, allowing spaces, commas,
                        // dots or hyphens between them.
                        val fuzzy = spokenForm.joinToString(prefix = "(?<![\\p{L}\\p{N}])", separator = "[\\s,.-]+", postfix = "(?![\\p{L}\\p{N}])") { heard ->
                            Regex.escape(heard)
                        }
                        // The replacement comes from a lambda, so its text is inserted as is and
                        // characters like $ are not read as group references.
                        text = text.replace(Regex(fuzzy, RegexOption.IGNORE_CASE)) { correctUsage }
                    }
                    if (text == segment.text) segment else {
                        // The counter is added to, not reset, so it totals changed segments across
                        // every call that shares it.
                        changedCount.element += 1
                        segment.copy(text = text)
                    }
                }
                meeting.copy(segments = segments)
            }
            else -> {
                val known = p1 as List<VoiceProfile>
                // Only profiles whose id is not on file yet are added.
                val fresh = (items as List<VoiceProfile>).filter { profile -> known.none { it.id == profile.id } }
                // Here the counter is overwritten with the number of new profiles, e.g. 3 incoming
                // with 1 already known gives 2.
                changedCount.element = fresh.size
                known + fresh
            }
        }
    }
}
