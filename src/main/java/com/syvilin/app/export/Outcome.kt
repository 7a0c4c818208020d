package com.syvilin.app.export

import android.app.PendingIntent

/** Outcome of an attempt to obtain a token (silent, or after user consent). */
sealed interface Outcome {
    data class Token(val accessToken: String) : Outcome

    /** Google needs the user to approve access in an activity; launch [NeedsConsent.intent]. */
    data class NeedsConsent(val intent: PendingIntent) : Outcome

    /**
     * A failure is carried only as a message, with no exception attached.
     */
    data class Failed(val message: String) : Outcome
}
