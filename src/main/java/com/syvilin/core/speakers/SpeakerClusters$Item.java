package com.syvilin.core.speakers;

/**
 * One voice embedding in a cluster, with its weight.
 */
public final class SpeakerClusters$Item {

    public final float[] embedding;

    public final double weight;

    /**
     * Keeps the caller's embedding array as passed, without copying it.
     */
    public SpeakerClusters$Item(float[] embedding, double weight) {
        this.embedding = embedding;
        this.weight = weight;
    }
}
