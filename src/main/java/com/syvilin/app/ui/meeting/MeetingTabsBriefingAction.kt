/*
 * Turns one of seven MeetingViewModel actions into a no-argument callback, with classId choosing
 * the branch, and each branch also writes the shared state it was given. Branches 0 and 1 launch
 * speaker tasks and clear the state to null. Branch 2 reads a question String from the state, asks
 * it, then resets the state to "". Branches 3 to 6 set the state to false, then either read the
 * summary aloud, play the briefing audio, or regenerate the briefing. The type the state holds
 * therefore depends on which classId the instance was built with.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.MutableState
import com.syvilin.core.model.Briefing

@Suppress("UNCHECKED_CAST")
class MeetingTabsBriefingAction(
    private val model: MeetingViewModel,
    private val state: MutableState<Any?>,
    private val classId: Int,
) : Function0<Any?> {
    /**
     * The secondary constructor fixes classId at 2, the question branch, and takes its two
     * arguments in the reverse order.
     */
    constructor(state: MutableState<Any?>, model: MeetingViewModel) : this(model, state, 2)

    override fun invoke(): Any = when (classId) {
        // The third argument true is passed only for speaker detection; name guessing relies on
        // launchTask's default.
        0 -> {   model.launchTask(Busy.SPEAKERS, "Speakers re-detected", true) { model.detectSpeakers() }
                    state.value = null; Unit }
        1 -> {   model.launchTask(Busy.NAMES, "Name suggestions updated") { model.guessSpeakerNames() }
                    state.value = null; Unit }
        // The state must hold a non-null String here, or the cast throws before ask runs.
        2 -> {  val question = state.value as String
                    model.ask(question)
                    state.value = ""; Unit }
        3 -> {   state.value = false
                    val m = model.meeting.value
                    // If there is no meeting or it has no insights, orEmpty makes the spoken text
                    // an empty string.
                    model.speak(
                        "summary",
                        m?.let { mm ->
                            mm.insights?.let { insights ->
                                buildString {
                                    // For title "Sync" with decision "Ship", the output starts
                                    // "Sync.\n<summary>\nDecisions:\n- Ship\n".
                                    append(mm.title + ".")
                                    append('\n'); append(insights.summary); append('\n')
                                    val decisions = insights.decisions
                                    if (decisions.isNotEmpty()) {
                                        append("Decisions:\n")
                                        decisions.forEach { append("- ").append(it).append('\n') }
                                    }
                                    // Completed action items are left out, so the "Action items:"
                                    // heading appears only if at least one item is still open.
                                    val actions = insights.actionItems.filterNot { it.done }
                                    if (actions.isNotEmpty()) {
                                        append("Action items:\n")
                                        actions.forEach { a ->
                                            val owner = a.owner?.let { ", owner $it" }.orEmpty()
                                            val due = a.dueDate?.let { ", due $it" }.orEmpty()
                                            append("- ${a.task}$owner$due")
                                            append('\n')
                                        }
                                    }
                                }
                            }
                        }.orEmpty(),
                    ); Unit }
        4 -> {   state.value = false
                    val audioPath = model.meeting.value?.briefing?.audioPath
                    // Without a stored audio path nothing plays, but the state has already been
                    // set to false.
                    if (audioPath != null) {
                        // The player is paused first, so the briefing does not play over the
                        // current audio.
                        model.player.pause()
                        model.playBriefing(audioPath)
                    }
                    Unit }
        5 -> {   state.value = false
                    // Reuses the script here. The final branch writes a fresh one.
                    model.launchTask(Busy.BRIEFING, "Audio briefing updated") {
                        model.regenerate()
                    }; Unit }
        else -> {   state.value = false
                    // Every classId above 5, and any negative one, lands in this branch.
                    model.launchTask(
                        Busy.BRIEFING, "Audio briefing ready",
                    ) { model.regenerate(true) }; Unit }
    }
}
