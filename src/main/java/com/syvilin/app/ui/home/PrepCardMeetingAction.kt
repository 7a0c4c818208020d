package com.syvilin.app.ui.home

import com.syvilin.core.model.Meeting

// Click action of a prep card: selects the meeting by its id.
internal fun prepCardAction(
    meeting: Meeting,
    onSelect: (String) -> Unit,
): () -> Unit = { onSelect(meeting.id) }
