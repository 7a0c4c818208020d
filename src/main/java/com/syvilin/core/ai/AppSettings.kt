package com.syvilin.core.ai

import com.syvilin.core.ai.usage.ModelPrice
import com.syvilin.core.backup.BackupEvery
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.calendar.ScheduledRecording
import com.syvilin.core.projects.Project
import kotlinx.serialization.Serializable

/**
 * All user-tunable settings, persisted as a single serialized value.
 */
@Serializable
data class AppSettings(
    // ── AI routing ──────────────────────────────────────────────────────────────────────────────
    val chatProvider: ProviderId = ProviderId.OPENAI,

    /**
     * The quick model used for small background jobs (running notes, name suggestions, glossary fix-ups, search).
     * Null = use the big model instead.
     */
    val fastChatProvider: ProviderId? = null,
    val fastChatModel: String = "",
    val sttProvider: ProviderId = ProviderId.LOCAL,
    val ttsEngine: TtsEngine = TtsEngine.DEVICE,

    /** Which installed Android voice is used when [ttsEngine] is DEVICE. Empty = the system default voice. */
    val deviceTtsEngine: String = "",

    /** Which on-device transcription model is used. */
    val localAsrModel: String = "",
    /** Whether the on-device transcriber separates speakers. */
    val localDiarization: Boolean = true,

    // ── providers ───────────────────────────────────────────────────────────────────────────────
    val providers: Map<ProviderId, ProviderSettings> = emptyMap(),

    // ── transcription ───────────────────────────────────────────────────────────────────────────
    val chunkSeconds: Int = 30,

    /**
     * What language the transcription box writes words in when it listens. A short code (`en`, `de`),
     * or empty to figure each recording out on its own.
     */
    val transcriptionLanguage: String = "",

    /**
     * The language notes, summaries and action items are written in. Empty = the language of the
     * recording.
     */
    val outputLanguage: String = "",

    /** Run a corrective who-said-what pass after recording stops. */
    val finalDiarizationPass: Boolean = true,

    // ── AI that works with the text ─────────────────────────────────────────────────────────────
    /** Have an AI read the words to spot that one "speaker 0" is really 0 AND 1. */
    val llmSpeakerSeparation: Boolean = true,

    /** Read the words to guess what the speakers are actually called. */
    val suggestSpeakerNames: Boolean = true,

    /** Remember who the people are, across recordings. */
    val rememberVoices: Boolean = true,
    val liveNotes: Boolean = true,
    val autoAnalyze: Boolean = true,

    /** Safety cap on how much text gets sent to a model at once. */
    val maxTranscriptChars: Int = 400_000,

    // ── export ──────────────────────────────────────────────────────────────────────────────────
    val export: ExportSettings = ExportSettings(),

    // ── audio ───────────────────────────────────────────────────────────────────────────────────
    /** Remove background noise and fix the volume before anything is heard. On by default. */
    val audioCleanup: Boolean = true,
    /** 0 to keep recordings, otherwise delete the audio of recordings older than this many days. */
    val keepRecordingsDays: Int = 0,
    /** Which microphone a new recording starts with. */
    val microphone: Microphone = Microphone.AUTO,

    /** Bookmark moments with your headset instead of having to look at the phone. */
    val headsetBookmarks: Boolean = true,

    // ── budgets ─────────────────────────────────────────────────────────────────────────────────
    /** Price overrides for models, keyed by model id. */
    val modelPrices: Map<String, ModelPrice> = emptyMap(),

    // ── extra keywords for transcription ────────────────────────────────────────────────────────
    /**
     * Names and terms you want transcription and notes to be accurate on: the company, people's
     * names, that sort of thing. One per line.
     */
    val glossary: String = "",

    // ── tasks ───────────────────────────────────────────────────────────────────────────────────
    /** Remind you about tasks that are due. */
    val taskReminders: Boolean = true,
    val reminderHour: Int = 9,

    /** A quick look back at the week: what you recorded, and which tasks slipped through. */
    val weeklyRecap: Boolean = false,

    /** Whether the guided first run has happened (or been skipped). */
    val onboardingDone: Boolean = false,

    /** Note formats only you have, kept separate from the built-ins. */
    val customFormats: List<CustomFormat> = emptyList(),

    // ── appearance ──────────────────────────────────────────────────────────────────────────────
    /** Which way the app leans: the phone's own setting, or one of yours. */
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    /** Record meetings automatically from what the calendar knows about them. */
    val autoRecord: Boolean = false,

    /** Which meetings automatic recording applies to. All of them by default. */
    val autoRecordWhich: AutoRecord.Which = AutoRecord.Which.ALL,

    /** Also read meetings from the phone's own calendar, not just the one inside the app. Off until you turn it on. */
    val phoneCalendar: Boolean = false,

    /** Time windows that are scheduled to record. */
    val scheduledRecordings: List<ScheduledRecording> = emptyList(),

    /** Recording is paused until this instant. Null = not paused. */
    val recordingPausedUntil: String? = null,

    // ── backups ─────────────────────────────────────────────────────────────────────────────────
    /** How often to copy the whole workspace to the backup folder. Off by default. */
    val backupEvery: BackupEvery = BackupEvery.OFF,
    val backupFolder: String = "",

    /** How many backups to keep before the oldest is dropped. */
    val backupKeep: Int = 5,
    /** Include the audio in the backup. Off by default. */
    val backupRecordings: Boolean = false,

    /** Let Android colour the app from your wallpaper. Off means the brand palette. */
    val dynamicColor: Boolean = true,

    /** Your name, as a spelling hint for transcription. */
    val yourName: String = "",

    /** Scrub obvious personal details out of transcripts. */
    val redaction: RedactionSettings = RedactionSettings(),

    /** The projects you file recordings under. */
    val projects: List<Project> = emptyList(),
) {
    // A provider with no stored entry gets blank settings instead of null, so callers never have
    // to handle a missing provider. Reading never writes the blank entry back into providers.
    fun settingsFor(id: ProviderId): ProviderSettings =
        providers[id] ?: ProviderSettings("", "", "", true, "", "", "")

    // The transform starts from the stored settings, or from the blank ones if the provider has
    // none. The result replaces any existing entry for that id, because `+` on a map overwrites
    // the key. This returns a new AppSettings and leaves the receiver unchanged, so the caller
    // must persist the returned value.
    fun withProvider(id: ProviderId, transform: ProviderSettings.() -> ProviderSettings): AppSettings =
        copy(providers = providers + (id to settingsFor(id).transform()))

    /**
     * Fold the stored provider settings plus the in-memory API key into one resolved [ProviderConfig].
     * [apiKey] is fetched separately; it is never held here.
     */
    fun configFor(id: ProviderId, apiKey: String?): ProviderConfig {
        // Blank and whitespace-only stored fields count as unset, because ifBlank falls back to
        // the provider's defaults for them.
        val s = settingsFor(id)
        // A null key becomes "" and a padded key is trimmed. Any trailing slashes are stripped
        // from the base URL, so `/v1/` becomes `/v1` and joining a path cannot produce a double
        // slash. Zero data retention is on only when the provider supports it, even if the stored
        // flag is true. The fixed default TTS model and voice are filled in only for providers
        // that support TTS; other providers get "". Reasoning effort is trimmed and lower-cased,
        // so " High " becomes "high", and it stays "" when nothing is set.
        return ProviderConfig(
            id = id,
            apiKey = apiKey?.trim().orEmpty(),
            baseUrl = s.baseUrl.ifBlank { id.defaultBaseUrl }.trimEnd('/'),
            chatModel = s.chatModel.ifBlank { id.defaultChatModel },
            sttModel = s.sttModel.ifBlank { id.defaultSttModel },
            zeroDataRetention = id.supportsZdr && s.zeroDataRetention,
            ttsModel = (s.ttsModel.ifBlank { if (id.supportsTts) "eleven_multilingual_v2" else "" }),
            voiceId = (s.voiceId.ifBlank { if (id.supportsTts) "JBFqnCBsd6RMkjVDRZzb" else "" }),
            reasoningEffort = s.reasoningEffort.trim().lowercase(),
        )
    }

    companion object {
        /** Small jobs worth routing to a faster model when one is set. */
        val FAST_TASKS = listOf("Running notes", "Speaker names", "Glossary fixes", "Search words")
    }
}
