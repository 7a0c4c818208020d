package com.syvilin.core.search;

/**
 * Embeds a string into the cross-transcription search space.
 */
public interface TextEmbedder {
}
