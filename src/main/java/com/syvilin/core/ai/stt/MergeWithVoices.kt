package com.syvilin.core.ai.stt

import com.syvilin.core.speakers.SpeakerClusters

/**
 * Joins blocks diarized one at a time into one result. The blocks' local voices are clustered by
 * voiceprint, weighted by their speech seconds (to [speakers] clusters when that is given), and
 * every turn takes its cluster's number as its speaker. A turn whose voice has no voiceprint keeps
 * a label of its own block.
 */
fun mergeWithVoices(blocks: List<DiarizedBlock>, speakers: Int?): DiarizedBlock {
    val voices = blocks.flatMapIndexed { b, block -> block.voices.map { (label, voice) -> Triple(b, label, voice) } }
    val cluster = SpeakerClusters.cluster(voices.map { SpeakerClusters.Item(it.third.embedding, it.third.seconds) }, speakers)
    val labelOf = voices.indices.associate { (voices[it].first to voices[it].second) to cluster[it].toString() }
    val turns = blocks.flatMapIndexed { b, block ->
        block.turns.map { it.copy(speaker = labelOf[b to it.speaker] ?: "$b:${it.speaker}") }
    }.sortedBy { it.startMs }
    val merged = voices.indices.groupBy { cluster[it] }.map { (c, members) ->
        val items = members.map { SpeakerClusters.Item(voices[it].third.embedding, voices[it].third.seconds) }
        c.toString() to DiarizedBlock.Voice(SpeakerClusters.mean(items), members.sumOf { voices[it].third.seconds })
    }.toMap()
    return DiarizedBlock(turns, merged)
}
