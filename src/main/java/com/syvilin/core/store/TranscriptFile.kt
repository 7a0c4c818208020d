/*
 * Wraps a transcript's segment list as one serializable document.
 */
package com.syvilin.core.store

import com.syvilin.core.model.TranscriptSegment

import kotlinx.serialization.Serializable

/**
 * Segments default to empty, so JSON without that key still decodes.
 */
@Serializable
internal data class TranscriptFile(val segments: List<TranscriptSegment> = emptyList())
