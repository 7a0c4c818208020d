/*
 * Two Meeting-to-Meeting transforms built by the companion factories, one merging one speaker into
 * another and one renaming a speaker. Both delegate merging to MeetingRepository.merge, so they
 * fit as transforms passed to update.
 */
package com.syvilin.core.store

import com.syvilin.core.model.Meeting

@Suppress("CompareToZero", "all")
class SpeakerEditLambda private constructor(
    private val kind: Int,
    private val repository: MeetingRepository,
    private val first: String,
    private val second: String,
) : Function1<Meeting, Meeting> {
    companion object {
        fun merge(repository: MeetingRepository, fromId: String, toId: String) =
            SpeakerEditLambda(0, repository, fromId, toId)
        /**
         * Note the field order: first holds the new name and second holds the speaker id.
         */
        fun rename(name: String, repository: MeetingRepository, speakerId: String) =
            SpeakerEditLambda(1, repository, name, speakerId)
    }

    override fun invoke(meeting: Meeting): Meeting = when (kind) {
        0 -> repository.merge(meeting, first, second)
        else -> {
            val name = first.trim()
            // A name that is blank after trimming leaves the meeting unchanged.
            if (name.isEmpty()) meeting else {
                val existing = meeting.speakers.firstOrNull {
                    it.id != second && it.name.equals(name, ignoreCase = true)
                }
                // Renaming to a name another speaker already has, ignoring case, merges this
                // speaker into that one instead of creating a duplicate.
                if (existing != null) repository.merge(meeting, second, existing.id)
                else meeting.copy(speakers = meeting.speakers.map {
                    // Clearing isPlaceholder keeps withoutUnusedPlaceholders from removing the
                    // renamed speaker.
                    if (it.id == second) it.copy(name = name, isPlaceholder = false) else it
                })
            }
        }
    }
}
