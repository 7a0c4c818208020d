package com.syvilin.core.speakers

import com.syvilin.core.model.TranscriptSegment

object SpeakerAssigner {

    /**
     * [speakers] is a mutable ArrayList, so holders of a Result can add to it.
     */
    data class Result(val speakers: ArrayList<KnownSpeaker>, val segments: List<TranscriptSegment>)
}
