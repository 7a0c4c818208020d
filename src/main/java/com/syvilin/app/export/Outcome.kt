package com.syvilin.app.export

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.identity.Identity

/** Google Drive access for the direct Google Docs upload, through Play services' Identity API. */
object GoogleAuth {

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

    /** Reads the result of the consent screen launched for [Outcome.NeedsConsent]. */
    fun consentResult(context: Context, data: Intent?): Outcome = runCatching {
        Identity.getAuthorizationClient(context).getAuthorizationResultFromIntent(data).accessToken
    }.fold(
        { token -> token?.let { Outcome.Token(it) } ?: Outcome.Failed("Google did not return an access token") },
        { e -> Outcome.Failed(e.message ?: "Google sign-in was cancelled") },
    )
}
