package com.syvilin.core.speakers

/** A confident library match for one detected speaker: the matched [profile] and its cosine [score]. */
data class VoiceMatch(val profile: VoiceProfile, val score: Float)
