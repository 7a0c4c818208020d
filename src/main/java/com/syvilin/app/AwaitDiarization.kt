package com.syvilin.app

/**
 * Thin wrapper: the error callback goes to models unchanged.
 */
private suspend fun AppContainer.awaitDiarization(
    error: suspend (String) -> Unit,
) {
    models.awaitDiarization(error)
}
