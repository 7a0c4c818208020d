/*
 * Groups one speaker's talk figures (speaking time, share, turns, questions, longest stretch) with
 * meeting-wide totals as immutable data; nothing here computes them.
 */
package com.syvilin.core.series

object TalkStats {

    data class Person(
        val speakerId: String,
        val name: String,
        val speakingMs: Long,
        val share: Float,
        val turns: Int,
        val questions: Int,
        val longestMs: Long,
    )

    data class Stats(
        val people: List<Person>,
        val speakingMs: Long,
        val turns: Int,
        val questions: Int,
    )
}
