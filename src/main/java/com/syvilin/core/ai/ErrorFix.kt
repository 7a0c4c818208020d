package com.syvilin.core.ai

/**
 * What the user can do about an AI error, read from its message: a settings [page] (a SettingsPage
 * name, the route value of "settings?page=") with the button's [label], or none for a lost
 * connection, which is fixed by trying again.
 */
enum class ErrorFix(val label: String, val page: String?) {
    KEY("Check the API key", "AI"),
    MODEL("Check the model", "AI"),
    LOCAL_MODEL("Download a model", "AI"),
    CONNECTION("Try again", null);

    companion object {
        /** The fix for [error]'s text, or null when the message names none. */
        fun of(error: String?): ErrorFix? {
            val text = error?.lowercase() ?: return null
            return when {
                "api key" in text || " error 401" in text || " error 403" in text -> KEY
                "model name" in text || "no chat model" in text || "zero-data-retention" in text -> MODEL
                "on-device" in text -> LOCAL_MODEL
                "unable to resolve host" in text || "timeout" in text || "timed out" in text ||
                    "failed to connect" in text || "connection" in text || "network" in text -> CONNECTION
                else -> null
            }
        }
    }
}
