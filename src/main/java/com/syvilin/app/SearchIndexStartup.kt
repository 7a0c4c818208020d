package com.syvilin.app

/** Starts the search indexer's background work on the IO dispatcher. */
internal suspend fun startSearchIndexing(container: AppContainer) {
    // Only delegates to the container's existing indexer; no other setup happens here.
    container.searchIndexer.start()
}
