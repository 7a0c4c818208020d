package com.syvilin.core.ai.stt;

/**
 * One local voice a diarized block heard: its mean embedding and how many speech seconds it had
 * *within* the block.
 */
public final class DiarizedBlock$Voice {

    /** That local voice's mean embedding in this block — its voiceprint. */
    public final float[] embedding;

    /**
     * Speech seconds this voice had inside this block only, not across the recording.
     */
    public final double seconds;

    public DiarizedBlock$Voice(float[] embedding, double seconds) {
        this.embedding = embedding;
        this.seconds = seconds;
    }

}
