package com.syvilin.app

/**
 * Thin wrapper: the progress callback goes to models unchanged.
 */
private suspend fun AppContainer.awaitDiarization(
    onProgress: suspend (Float) -> Unit,
) {
    models.awaitDiarization(onProgress)
}
