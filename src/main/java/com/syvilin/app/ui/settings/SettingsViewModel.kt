package com.syvilin.app.ui.settings

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.core.speakers.VoiceProfile
import com.syvilin.app.AppContainer
import com.syvilin.app.data.ExportSecret
import com.syvilin.app.export.ExportTarget
import com.syvilin.app.speech.LocalModel
import com.syvilin.app.speech.ModelRole
import com.syvilin.app.storage.StorageManager
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ExportSettings
import com.syvilin.core.ai.Microphone
import com.syvilin.core.ai.ThemeMode
import com.syvilin.core.backup.BackupEvery
import com.syvilin.core.ai.ProviderConfig
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.ProviderSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Settings state: reads/writes the settings store and the secret store, and runs the
 * per-provider connection tests. Also reports which local models are downloaded and drives
 * their download/delete. */
class SettingsViewModel(val container: AppContainer) : ViewModel() {

    val settings = container.settingsStore.tags
    val configuredKeys = container.secrets.configured
    val modelStates = container.models.states

    /**
     * Loads the models' download state as soon as the screen's ViewModel is created.
     */
    init { viewModelScope.launch { container.models.refresh() } }

    fun downloadModel(model: LocalModel) {
        container.models.download(model)
        // If an ASR model just started downloading and none is ready yet, select that model so
        // it takes over transcription as soon as it lands.
        if (model.role == ModelRole.ASR && container.models.readyAsrModels().isEmpty())
            update { it.copy(localAsrModel = model.id) }
    }
    fun deleteModel(model: LocalModel) {
        viewModelScope.launch { com.syvilin.app.ui.settings.deleteModel(this@SettingsViewModel, model) }
    }

    /** Outcome of the voice test. */
    internal val _voiceTest = MutableStateFlow<String?>(null)
    val voiceTest = _voiceTest.asStateFlow()

    /** Usage records from this calendar month, taken from the usage ledger. */
    val usageThisMonth = container.usage.records
        .map { recs -> recs.filter { isThisMonth(it.at) } }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val voices = container.voices.profiles
    fun deleteVoice(id: String) = container.voices.delete(id)
    fun forgetVoice(profile: VoiceProfile) = deleteVoice(profile.id)
    fun setRememberVoices(on: Boolean) = update { it.copy(rememberVoices = on) }
    val exportSecrets = container.secrets.configuredSecrets

    internal val _exportStatus = MutableStateFlow<Map<ExportTarget, ProviderStatus>>(emptyMap())
    val exportStatus = _exportStatus.asStateFlow()

    /** SHA-1 of this install's signing certificate, cached — it doesn't change at runtime. */
    val signingSha1: String by lazy { GoogleSignIn().signingCertificateSha1(container.appContext) }

    /** "Sign in with Google": signs in and saves the returned auth code by exchanging it.
     * [webClientId] identifies the backend to Google. */
    suspend fun connectGoogle(context: Context, webClientId: String): String =
        GoogleSignIn().signIn(context, webClientId).fold(
            onSuccess = { authCode -> exchangeGoogle(authCode) },
            onFailure = { error ->
                error.message
                    ?: if (signingSha1.isNotEmpty()) "Couldn't sign in to Google. Make sure this build's signing certificate " +
                        "($signingSha1) is registered as an Android OAuth client in your Google Cloud " +
                        "project for com.syvilin.app with Tasks API + Drive API enabled."
                    else "Couldn't sign in to Google."
            },
        )

    /** Saves the Google auth code and authorizes task sync and Markdown sync with it.
     * Returns a status message. */
    suspend fun exchangeGoogle(authCode: String): String {
        // The code is saved before authorizing and is kept even if authorization fails. The save
        // runs on its own coroutine and is not awaited.
        saveExportSecret(ExportSecret.GoogleAuthCode, authCode)
        // Task sync is authorized first; if it throws, Markdown sync is not authorized and the
        // exception message becomes the result.
        return runCatching {
            container.taskSync.authorize(authCode)
            "Google connected — your Markdown library and reminders can sync now."
        }.getOrElse { it.message ?: "Google connection failed." }
    }

    /** Saves an export-target key. */
    fun saveExportSecret(secret: ExportSecret, value: String) {
        // Written on the IO dispatcher and not awaited by the caller.
        viewModelScope.launch(Dispatchers.IO) { container.secrets.setSecret(secret, value) }
    }

    fun testExport(target: ExportTarget) {
        // Working is set before the coroutine starts so the row changes at once. Entries are keyed
        // by target, so a repeated test overwrites the previous result.
        _exportStatus.update { it + (target to ProviderStatus.Working) }
        viewModelScope.launch {
            // Any failure reported by the target's test counts as Failed; only a successful result
            // shows Connected.
            val result = container.exporter.target(target).testConnection()
            _exportStatus.update {
                it + (target to (if (result.isSuccess) ProviderStatus.Ok("Connected")
                else ProviderStatus.Failed(result.exceptionOrNull()?.message ?: "Failed")))
            }
        }
    }

    /** Spoken language: auto-detect or pin a specific one (by tag, e.g. "es", "pt-BR"). */
    fun setLanguageAuto(auto: Boolean) = update { if (auto) it.copy(transcriptionLanguage = "") else it }
    fun setLanguageTag(tag: String) = update { it.copy(transcriptionLanguage = tag) }

    /** Result of the connection test for each provider. */
    private val _status = MutableStateFlow<Map<ProviderId, ProviderStatus>>(emptyMap())
    val status = _status.asStateFlow()

    /** Settings of [id] taken from the draft instead of the stored ones, with the draft's key. */
    internal fun configFor(id: ProviderId, draft: ProviderDraft): ProviderConfig =
        AppSettings().withProvider(id) { toSettings(draft) }.configFor(id, draft.apiKey)

    internal fun toSettings(draft: ProviderDraft) = ProviderSettings(
        baseUrl = draft.baseUrl.trim(), chatModel = draft.chatModel.trim(), sttModel = draft.sttModel.trim(),
        zeroDataRetention = draft.zeroDataRetention, ttsModel = draft.ttsModel.trim(),
        voiceId = draft.voiceId.trim(), reasoningEffort = draft.reasoningEffort,
    )

    fun draftFor(id: ProviderId): ProviderDraft {
        val s = settings.value.settingsFor(id)
        return ProviderDraft(
            apiKey = container.secrets.read(id.name).orEmpty(),
            baseUrl = s.baseUrl, chatModel = s.chatModel, sttModel = s.sttModel,
            zeroDataRetention = s.zeroDataRetention, voiceId = s.voiceId, ttsModel = s.ttsModel,
            reasoningEffort = s.reasoningEffort,
        )
    }

    fun update(transform: (AppSettings) -> AppSettings) {
        // Fire-and-forget: callers return before the store has been written.
        viewModelScope.launch { container.settingsStore.update(transform) }
    }

    fun setStatus(id: ProviderId, status: ProviderStatus) = _status.update { it + (id to status) }

    /** Runs one connection test, showing "Working…" until it resolves. */
    fun runForStatus(id: ProviderId, action: suspend () -> Unit) {
        setStatus(id, ProviderStatus.Working)
        // Only failure is recorded here. On success nothing changes the status, so the action
        // itself must set the final status or the row stays Working.
        viewModelScope.launch { runCatching { action() }.onFailure { setStatus(id, ProviderStatus.Failed(it.message ?: "Failed")) } }
    }

    /** "Export a report": saves a problem report to [uri] and returns a status message. */
    suspend fun saveProblemReport(uri: android.net.Uri): String =
        try {
            container.problemReports.saveTo(uri)
            "Report saved."
        } catch (e: Exception) {
            "Couldn't save the report: ${e.message}"
        }

    // PIN lock, storage stats / clear cache, data backup & restore.
    internal val _storage = MutableStateFlow<StorageManager.Usage?>(null)
    val storage = _storage.asStateFlow()
    fun refreshStorage() =
        viewModelScope.launch(Dispatchers.IO) { _storage.value = container.storage.stats() }

    fun clearCache() =
        viewModelScope.launch {
            withContext(Dispatchers.IO) { container.storage.clearTemp() }
            // Runs after clearTemp has finished, so the stats reflect the cleared cache.
            refreshStorage()
        }

    /** The synced Markdown folder's display name, looked up through the document provider;
     * null when it can't be read. */
    fun markdownFolderName(uri: String): String? {
        val markdownSync = container.markdownSync
        return runCatching {
            val tree = Uri.parse(uri)
            // Resolves the tree URI to its root folder document. A URI that isn't a tree URI
            // throws here, and runCatching turns that into null.
            val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
            markdownSync.context.contentResolver
                .query(folder, arrayOf("_display_name"), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        }.getOrNull()
    }

    val backupState = container.backups.state
    fun exportBackup(uri: android.net.Uri) = viewModelScope.launch { container.backups.exportTo(uri) }
    fun importBackup(uri: android.net.Uri) =
        viewModelScope.launch { container.backups.importFrom(uri) }
    fun setAutoFolder(uri: android.net.Uri) = viewModelScope.launch { container.backups.setAutoFolder(uri) }
    /**
     * Failures are swallowed here; nothing is reported from this call.
     */
    fun backUpAutomaticallyNow() = viewModelScope.launch { runCatching { container.backups.autoBackUp() } }
    fun dismissAutoBackupStatus() = container.backups.dismissAutoStatus()
    val autoBackupStatus = container.backups.auto
    val autoRecordState = container.autoRecorder.state
    fun autoRecordEnabled(): Boolean = settings.value.autoRecord
    fun setAutoRecording(on: Boolean) =
        update { it.copy(autoRecord = on) }
    /** Automatic recording on/off, applied immediately. */
    fun setAutoRecordingEnabled(on: Boolean) = viewModelScope.launch {
        // The setting is written before the recorder is started, and start is called whether the
        // flag is on or off.
        container.settingsStore.update { it.copy(autoRecord = on) }
        container.autoRecorder.start()
    }
    fun refreshAutoRecording() =
        viewModelScope.launch { container.autoRecorder.refreshAll() }
    /** Signs out of Google and removes the stored tokens. */
    fun disconnectGoogle() {
        // Both the auth code and the tokens are cleared before task sync is disconnected.
        container.secrets.clear(ExportSecret.GoogleAuthCode.key)
        container.secrets.clear(ExportSecret.GoogleTokens.key)
        container.taskSync.disconnect()
    }
    val taskSyncStatus = container.taskSync.status
    suspend fun syncRemindersToAppNow() = container.taskSync.syncAll()
    val markdownStatus = container.markdownSync.status
    suspend fun connectMarkdownNow() = container.markdownSync.syncAll()

    // Setters the settings sections call.
    fun setAudioCleanup(on: Boolean) = update { it.copy(audioCleanup = on) }
    fun setHeadsetBookmarks(on: Boolean) = update { it.copy(headsetBookmarks = on) }
    fun setMicrophone(microphone: Microphone) = update { it.copy(microphone = microphone) }
    fun setChunkSeconds(seconds: Int) = update { it.copy(chunkSeconds = seconds) }
    fun setTranscriptionLanguage(language: String) = update { it.copy(transcriptionLanguage = language) }
    fun setOutputLanguage(language: String) = update { it.copy(outputLanguage = language) }
    fun setLiveNotes(on: Boolean) = update { it.copy(liveNotes = on) }
    fun setFinalDiarizationPass(on: Boolean) = update { it.copy(finalDiarizationPass = on) }
    fun setLlmSpeakerSeparation(on: Boolean) = update { it.copy(llmSpeakerSeparation = on) }
    fun setSuggestSpeakerNames(on: Boolean) = update { it.copy(suggestSpeakerNames = on) }
    fun setAutoAnalyze(on: Boolean) = update { it.copy(autoAnalyze = on) }
    fun setThemeMode(mode: ThemeMode) = update { it.copy(themeMode = mode) }
    fun setDynamicColor(on: Boolean) = update { it.copy(dynamicColor = on) }
    fun setAutoBackupEvery(every: BackupEvery) = update { it.copy(backupEvery = every) }
    fun setAutoBackupKeep(keep: Int) = update { it.copy(backupKeep = keep) }
    fun setBackupRecordings(on: Boolean) = update { it.copy(backupRecordings = on) }
    fun updateExport(transform: ExportSettings.() -> ExportSettings) = update { it.copy(export = it.export.transform()) }
    fun dismissBackup() = container.backups.dismiss()

    /** Saves a provider's key and settings from its draft. */
    fun save(id: ProviderId, draft: ProviderDraft) = runForStatus(id) { saveProvider(id, draft) }
    /** "Test": a short chat, or a silent transcription for speech-only providers. */
    fun test(id: ProviderId, draft: ProviderDraft) = runForStatus(id) { reportStatus(id) { testProvider(id, draft) } }
    fun listModels(id: ProviderId, draft: ProviderDraft) =
        runForStatus(id) { reportStatus(id) { com.syvilin.app.ui.settings.listModels(this, id, draft) } }
    fun listVoices(id: ProviderId, draft: ProviderDraft) =
        runForStatus(id) { reportStatus(id) { com.syvilin.app.ui.settings.listVoices(this, id, draft) } }
    fun save(secret: ExportSecret, value: String) = saveExportSecret(secret, value)
    fun test(target: ExportTarget) = testExport(target)
    fun testVoice() = viewModelScope.launch { speakTestVoice() }
    fun keepRecordings(days: Int) = viewModelScope.launch { com.syvilin.app.ui.settings.keepRecordings(this@SettingsViewModel, days) }
    suspend fun measureStorage() = com.syvilin.app.ui.settings.measureStorage(this)
    fun clearUsage() = viewModelScope.launch { com.syvilin.app.ui.settings.clearUsage(this@SettingsViewModel) }

    private fun isThisMonth(at: Long): Boolean =
        java.time.YearMonth.from(java.time.Instant.ofEpochMilli(at).atZone(java.time.ZoneId.systemDefault())) ==
            java.time.YearMonth.now()

    /** This device's readiness for automatic recording. */
    data class AutoRecordPermissions(
        val calendar: Boolean, val anyCalendar: Boolean, val mic: Boolean, val overlay: Boolean,
        val fullScreen: Boolean, val exactAlarms: Boolean,
    )
}
