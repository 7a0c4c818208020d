package com.syvilin.app.ui.meeting

/** The meeting screen's jobs that may run at most once at a time. */
enum class Busy { INSIGHTS, BRIEFING, ASK, EXPORT, CLIP, SPEAKERS, NAMES, RETRY }
