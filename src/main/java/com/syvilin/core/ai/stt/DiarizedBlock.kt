package com.syvilin.core.ai.stt

/**
 * A diarized block's speaker turns and its local voices (keyed by the turns' speaker labels), together.
 */
class DiarizedBlock(val turns: List<SpeakerTurn>, val voices: Map<String, Voice>) {

    /**
     * One local voice a diarized block heard: its mean [embedding] (its voiceprint) and how many
     * speech [seconds] it had *within* the block, not across the recording.
     */
    class Voice(val embedding: FloatArray, val seconds: Double)
}
