package com.syvilin.core.model

import kotlinx.serialization.Serializable

/** Where a meeting is in its life: being recorded, being processed, finished, or stuck. */
@Serializable
enum class MeetingStatus { RECORDING, TRANSCRIBING, ANALYZING, READY, ERROR }
