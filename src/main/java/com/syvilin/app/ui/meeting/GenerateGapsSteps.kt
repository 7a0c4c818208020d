/*
 * Each method runs one meeting action for the view model's current meetingId by delegating to its
 * pipeline, speech service or repo. The class holds no state of its own and reads the meeting,
 * settings and services through vm. Some steps report their outcome as user-facing text on the
 * view model's message channel.
 */
package com.syvilin.app.ui.meeting

internal class GenerateGapsSteps(private val vm: MeetingViewModel) {
    /** Generate the meeting's gaps. **/
    suspend fun generateGaps() = vm.pipeline.generateGaps(vm.meetingId, false)

    /** Rewrite misheard glossary words. **/
    suspend fun fixGlossary() {
        // A blank glossary stops the step with a hint message before the pipeline is called.
        if (vm.container.settings().glossary.isBlank()) {
            vm._messages.send("Add names and terms to the glossary in Settings first.")
            return
        }
        val fixed = vm.pipeline.applyGlossary(vm.meetingId)
        // The message is pluralised by count: 1 gives "Fixed 1 line from your glossary", and 3
        // gives "Fixed 3 lines from your glossary".
        vm._messages.send(if (fixed == 0) "No misheard glossary words found" else "Fixed $fixed line${if (fixed == 1) "" else "s"} from your glossary")
    }

    /** Speak the catch-up audio, reusing the script while no audio exists yet. **/
    suspend fun renderBriefingAudio() {
        val existing = vm.meeting.value?.briefing?.script
        val script =
            if (existing != null && vm.meeting.value?.briefing?.audioPath == null) {
                existing
            } else {
                vm.pipeline.generateBriefingScript(vm.meetingId)
            }
        val audio = vm.speech.renderToFile(script, vm.repo.audioDir(vm.meetingId))
        // The file's absolute path is stored on the briefing; when the meeting has no briefing, it
        // stays null and the path is not saved.
        vm.pipeline.repo.update(vm.meetingId) { it.copy(briefing = it.briefing?.copy(audioPath = audio.absolutePath)) }
    }

    /**
     * This step always generates a new script, whether or not one already exists.
     */
    suspend fun renderBriefingAudioFromScript() {
        val script = vm.pipeline.generateBriefingScript(vm.meetingId)
        val audio = vm.speech.renderToFile(script, vm.repo.audioDir(vm.meetingId))
        vm.pipeline.repo.update(vm.meetingId) { it.copy(briefing = it.briefing?.copy(audioPath = audio.absolutePath)) }
    }

    suspend fun generateInsights() = vm.pipeline.generateInsights(vm.meetingId, false)

    suspend fun redetectSpeakers() = vm.pipeline.redetectSpeakers(vm.meetingId, false)

    /** Refresh the meeting with the user's answers. **/
    suspend fun refreshWithAnswers() = vm.pipeline.refreshWithAnswers(vm.meetingId)

    /** Run the meeting analysis. **/
    suspend fun analyzeMeeting() {
        vm.pipeline.analyze(vm.meetingId, false)
    }

    /** Retry the pending chunks, then run the analysis. */
    suspend fun retryPendingChunksThenAnalyze() {
        vm.pipeline.retryPendingChunks(vm.meetingId)
        // Unlike analyzeMeeting, this call omits the explicit false argument.
        vm.pipeline.analyze(vm.meetingId)
    }

    /** Re-detect speakers with the flag set. **/
    suspend fun redetectSpeakersWithOverride() = vm.pipeline.redetectSpeakers(vm.meetingId, true)

    suspend fun suggestSpeakerNames() = vm.pipeline.suggestSpeakerNames(vm.meetingId)
}
