package com.syvilin.app.ui.meeting

import com.syvilin.core.model.Speaker

/** Passes the speaker's id to the selection callback. */
class SpeakerSelectAction(private val onSelect: (String) -> Unit, private val speaker: Speaker) : () -> Unit {
    /**
     * The id is read from the captured speaker each time the action runs.
     */
    override fun invoke() { onSelect(speaker.id) }
}
