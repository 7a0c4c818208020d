package com.syvilin.app.ui.meeting

/** Where a hands-free voice question is: off, hearing it, turning it into text, answering, speaking. */
enum class VoicePhase { OFF, LISTENING, TRANSCRIBING, THINKING, SPEAKING }
