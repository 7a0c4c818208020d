package com.syvilin.app

import com.syvilin.app.backup.BackupManager
import com.syvilin.app.data.AndroidSqlDb
import com.syvilin.app.data.Deletions
import com.syvilin.app.diagnostics.AppLog
import com.syvilin.app.diagnostics.ProblemReports
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.backup.AutoBackupStatus
import com.syvilin.core.backup.LibraryBackup
import com.syvilin.core.search.SearchIndexer
import com.syvilin.core.search.StaticEmbeddingModel
import com.syvilin.core.search.TextEmbedder
import com.syvilin.core.search.TranscriptIndex
import com.syvilin.core.store.ObjectStore
import java.io.File

// Current settings snapshot from the settings store's state flow.
internal fun AppContainer.currentSettings(): AppSettings = settingsStore.tags.value

/**
 * Deletions runs on the container's scope and touches meetings, notes and storage together.
 */
internal fun AppContainer.createDeletions(): Deletions = Deletions(scope, meetings, notes, storage)

// Backup manager with the library exporter and the persisted auto-backup status.
internal fun AppContainer.createBackups(): BackupManager =
    BackupManager(
        context = appContext,
        backup = LibraryBackup(
            meetings = meetings,
            notes = notes,
            settings = settingsStore,
            voices = voiceStore,
            askAll = askAllStore,
            usage = usageStore,
            appVersion = runCatching {
                // A failed package lookup or a missing versionName leaves the backup's app version
                // empty instead of aborting the backup.
                appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName
            }.getOrNull().orEmpty(),
        ),
        recorder = recorder,
        jobs = jobs,
        scope = scope,
        settings = settings,
        secrets = secrets,
        autoStatus = ObjectStore(
            File(filesDir, "auto-backup.json"),
            AutoBackupStatus.serializer(),
            AutoBackupStatus(),
        ),
        settingsStore = settingsStore,
    )

/**
 * The reporter receives the whole container rather than selected parts.
 */
internal fun AppContainer.createProblemReports(): ProblemReports = ProblemReports(this)

internal fun AppContainer.currentLocalSpeech() = localSpeech

// Semantic-search index kept in the "search.db" database, embedding text on demand.
internal fun AppContainer.createSearchIndex(): TranscriptIndex =
    TranscriptIndex(AndroidSqlDb(appContext.getDatabasePath("search.db")), this::textEmbedder)

/**
 * The search model once its download is ready, loaded on first use and kept in [AppContainer.searchModel];
 * null while it is missing or fails to load (the failure goes to [AppContainer.searchModelError]).
 */
internal fun AppContainer.textEmbedder(): TextEmbedder? {
    searchModel?.let { return it }
    val model = ModelCatalog.searchModel
    if (!models.isReady(model)) return null
    return runCatching { StaticEmbeddingModel.load(models.dir(model), model.id) }
        .onSuccess { searchModel = it; searchModelError = null }
        .onFailure { searchModelError = it.message ?: it.javaClass.simpleName }
        .getOrNull()
}

/**
 * The indexer reads meetings and writes into the container's shared searchIndex. Its log lines go
 * to AppLog at info level under the "SyviLin" tag.
 */
internal fun AppContainer.createSearchIndexer(): SearchIndexer =
    SearchIndexer(
        repo = meetings,
        index = searchIndex,
        scope = scope,
        log = { AppLog.i("SyviLin", it) },
    )

internal fun AppContainer.currentSearchIndex(): TranscriptIndex = searchIndex
