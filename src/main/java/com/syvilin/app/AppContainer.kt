package com.syvilin.app

import android.content.Context
import android.net.ConnectivityManager
import com.syvilin.app.autorecord.AutoRecorder
import com.syvilin.app.backup.BackupManager
import com.syvilin.app.calendar.CalendarService
import com.syvilin.app.calendar.PhoneCalendar
import com.syvilin.app.data.Deletions
import com.syvilin.app.data.SecretStore
import com.syvilin.app.diagnostics.ProblemReports
import com.syvilin.app.export.MeetingExporter
import com.syvilin.app.importing.AudioDecoder
import com.syvilin.app.importing.AudioImporter
import com.syvilin.app.processing.AppVisibility
import com.syvilin.app.processing.MeetingJobs
import com.syvilin.app.processing.ReadyNotifier
import com.syvilin.app.recording.RecordingManager
import com.syvilin.app.recording.RecordingService
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.recording.RecordingState.Finishing
import com.syvilin.app.recording.RecordingState.Recording
import com.syvilin.app.search.SearchIndex
import com.syvilin.app.speech.LocalSpeechEngine
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.app.speech.ModelManager
import com.syvilin.app.speech.SpeechOutput
import com.syvilin.app.storage.StorageManager
import com.syvilin.app.sync.MarkdownFolderSync
import com.syvilin.app.tasks.TaskSyncer
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ChatHistory
import com.syvilin.core.ai.LlmClient
import com.syvilin.core.ai.MeetingAi
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.ai.usage.UsageLedger
import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.ask.AskScope
import com.syvilin.core.ask.LibraryAsk
import com.syvilin.core.calendar.AutoRecord
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.AudioChunk
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.pipeline.MeetingPipeline
import com.syvilin.core.recap.WeeklyRecap
import com.syvilin.core.recap.WeeklyRecaps
import com.syvilin.core.search.MeetingIndexer
import com.syvilin.core.search.StaticEmbeddingModel
import com.syvilin.core.speakers.VoiceLibrary
import com.syvilin.core.speakers.VoiceProfile
import com.syvilin.core.store.JsonDocumentStore
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.store.MeetingStore
import com.syvilin.core.store.NoteRepository
import com.syvilin.core.store.ObjectStore
import com.syvilin.core.sync.MarkdownSync
import com.syvilin.core.util.Clock
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import okhttp3.OkHttpClient

/** Manual service locator holding the app's long-lived services. */
class AppContainer(app: SyviLinApp) {
  /**
   * Written from another thread and read through the embed lambda; it is null until a model has
   * loaded.
   */
  @Volatile var searchModel: StaticEmbeddingModel? = null
  @Volatile var searchModelError: String? = null

  val appContext: Context = app.applicationContext
  /**
   * SupervisorJob keeps one failing launch in init from cancelling the other collectors.
   */
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  val visibility = AppVisibility()

  val filesDir: File = appContext.filesDir

  val settingsStore = ObjectStore(File(filesDir, "settings.json"), AppSettings.serializer(), AppSettings())
  /**
   * A function rather than a value, so every caller reads the latest stored settings.
   */
  val settings = { settingsStore.get() }
  val secrets = SecretStore(appContext)
  // Single shared OkHttpClient for all traffic.
  val http: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(10, TimeUnit.MINUTES)
    .writeTimeout(5, TimeUnit.MINUTES)
    .callTimeout(15, TimeUnit.MINUTES)
    .build()
  val models = ModelManager(appContext, http, scope)
  val localSpeech = LocalSpeechEngine(models, settings)

  // Token accounting, fed by the AI client.
  val usageStore = ObjectStore(
    file = File(filesDir, "usage.json"),
    serializer = ListSerializer(UsageRecord.serializer()),
    default = emptyList(),
  )
  val usage = UsageLedger(usageStore)

  val ai: LlmClient = LlmClient(
    settings = settings,
    secrets = secrets,
    http = http,
    localSpeech = { localSpeech },
    usage = usage,
  )

  val meetingAi = MeetingAi(ai, settings)
  val speech = SpeechOutput(appContext, ai, settings)

  val meetings = MeetingRepository(
    store = MeetingStore(File(filesDir, "meetings"), transcriptDir = File(filesDir, "transcripts"), clock = Clock.System),
    root = File(filesDir, "audio"),
    clock = Clock.System,
  )

  /** Search index over the meeting library, built on first use. */
  val searchIndex: SearchIndex by lazy { createSearchIndex() }
  val searchIndexer: MeetingIndexer by lazy { createSearchIndexer() }

  val notes = NoteRepository(JsonDocumentStore(File(filesDir, "notes"), Note.serializer()) { it.id }, Clock.System)

  val voiceStore = ObjectStore(File(filesDir, "voices.json"), ListSerializer(VoiceProfile.serializer()), emptyList())
  val voices = VoiceLibrary(
    store = voiceStore,
    embeddingModelId = ModelCatalog.embedding.id,
  )

  /**
   * onProcessed touches searchIndexer, so the first processed meeting builds the lazy index if
   * nothing has built it yet.
   */
  val pipeline = MeetingPipeline(
    meetings = meetings,
    ai = ai,
    meetingAi = meetingAi,
    settings = settings,
    voices = voices,
    diarizer = { localSpeech.diarizerOrNull() },
    pcmDecoder = { file -> AudioDecoder.decode(file) },
    onProcessed = { searchIndexer.reconcile() },
    scope = scope,
  )

  val exporter = MeetingExporter(appContext, http, secrets, settings)
  val taskSync = TaskSyncer(appContext, meetings, exporter, settings)
  val jobs = MeetingJobs(appContext, scope)
  val importer = AudioImporter(appContext, meetings, pipeline, jobs, scope)

  val launches = LaunchRequests()

  val askAllStore = ObjectStore(File(filesDir, "ask-all.json"), ListSerializer(AskMessage.serializer()), emptyList())
  val libraryAsk = LibraryAsk(
    meetings = meetings,
    history = ChatHistory(askAllStore),
    ai = ai,
    settings = settings,
    // The index, which embeds with the current search model once it is loaded.
    corpus = { searchIndex },
  )

  val askScope = MutableStateFlow(AskScope())

  val markdownSync = MarkdownFolderSync(
    context = appContext,
    meetings = meetings,
    settings = settings,
    state = ObjectStore(
      File(filesDir, "markdown-sync.json"),
      MapSerializer(String.serializer(), MarkdownSync.Entry.serializer()),
      emptyMap(),
    ),
  )

  val recaps = WeeklyRecaps(
    meetings = meetings,
    ai = ai,
    settings = settings,
    store = ObjectStore(File(filesDir, "recaps.json"), MapSerializer(String.serializer(), WeeklyRecap.serializer()), emptyMap()),
  )

  val calendar: CalendarService = CalendarService(
    http = http,
    settings = settings,
    secrets = secrets,
    calendar = PhoneCalendar(appContext, false),
  )

  /**
   * The onStart lambda reads autoRecorder only when it is called. autoRecorder is assigned after
   * this constructor returns, so RecordingManager must not call onStart while it is being built.
   * It also follows the calendar event now under way (AppContainerLambda0).
   */
  val recorder: RecordingManager = RecordingManager(
    context = appContext,
    meetings = meetings,
    pipeline = pipeline,
    settings = settings,
    scope = scope,
    onStart = { AppContainerLambda0(this)(it); autoRecorder.onRecorderChanged() },
  )

  val autoRecorder: AutoRecorder = AutoRecorder(
    context = appContext,
    calendar = calendar,
    recorder = recorder,
    pipeline = pipeline,
    settings = settings,
    visibility = visibility,
    store = ObjectStore(
      file = File(filesDir, "auto-record.json"),
      serializer = AutoRecord.State.serializer(),
      default = AutoRecord.State(null, emptyMap(), emptyMap(), emptyList(), emptyMap()),
    ),
  )

  val storage = StorageManager(appContext, meetings, settings, jobs)

  /** Backup to a folder chosen from Settings; see [BackupManager]. */
  val backups: BackupManager by lazy { createBackups() }

  /** Memory of deliberate deletions; see [Deletions]. */
  val deletions: Deletions by lazy { createDeletions() }

  /** Problem reports, built on first use. */
  val problemReports: ProblemReports by lazy { createProblemReports() }

  init {
    // Fetch the speaker pack in the background when it's missing, an ASR model
    // is ready and the connection isn't metered (unknown counts as metered).
    val metered = runCatching {
      // If getSystemService returns null or the call throws, runCatching falls back to true, which
      // counts as metered.
      appContext.getSystemService(ConnectivityManager::class.java).isActiveNetworkMetered
    }.getOrDefault(true)
    if (speakerPackMissing && models.readyAsrModels().isNotEmpty() && !metered)
      models.downloadDiarization()
    // Finalize anything that was killed mid-flight, then pick up queued work.
    scope.launch(Dispatchers.IO) {
      recoverInterruptedMeetings()
      jobs.resume { id -> pipeline.run(id) }
    }
    // Bring the meeting library's search index up to date once the library has loaded, and keep it so.
    scope.launch { startSearchIndexing(this@AppContainer) }
    scope.launch {
      // Only changes between idle and not idle reach autoRecorder. A move from Recording to
      // Finishing is not passed on.
      recorder.state.map { it is RecordingState.Idle }.distinctUntilChanged().collect { autoRecorder.onRecorderIdleChanged(it) }
    }
    scope.launch {
      // Finishing leaves the notification as it is. It is removed only on Idle.
      recorder.state.collect { recording ->
        when (recording) {                    // add/remove elapsed-time notification
          is Recording -> RecordingService.start(appContext, startedAtMillis = recording.startedAtWallMillis)
          RecordingState.Idle -> RecordingService.stop(appContext)
          else -> {}
        }
      }
    }
    // Reconcile calendar alarms whenever the agenda changes.
    scope.launch {
      calendar.alarmAgenda.collect { calendar.reconcileAlarms() }
    }
    scope.launch { voices.enqueueMissingMerges() }
    // "Meeting notes ready" when a meeting finishes while the app is not visible.
    scope.launch { ReadyNotifier(appContext, visibility).watch(meetings.meetings) }
    scope.launch {
      // Every storage change resumes pending jobs again.
      storage.changed.collect { jobs.resume { id -> pipeline.run(id) } }
    }
    // Process the queue only once the recorder is idle again.
    scope.launch {
      // StateFlow gives its current value at once, so the queue also resumes at startup if the
      // recorder is already idle.
      recorder.state.collect { if (it == RecordingState.Idle) jobs.resumeQueue() }
    }
    // The reactions to settings, recorder, models and meetings: reminders, tile and widgets,
    // auto-record checks, backups, task sync.
    scope.launch { AppContainerStatesCollector(this@AppContainer).run() }
    scope.launch { AppContainerRecorderCollector(this@AppContainer).run() }
    scope.launch { AppContainerTagsCollector(this@AppContainer).run() }
    scope.launch { AppContainerMeetingsCollector(this@AppContainer).run() }
    scope.launch { collectTagSettings3(this) }
    scope.launch { collectTagSettings4(this) }
    // The next-recording widget (mode 7) and the auto-record check when a pause changes (mode 8).
    scope.launch { watchAutoRecordState(this) }
    scope.launch { watchTagChanges(this) }
    scope.launch {
      settingsStore.tags.map { tagSettings(it, index = 6) }.distinctUntilChanged().collect(settingsCollector(this, this@AppContainer, 6))
    }
    // A schedule saved, switched or deleted: the auto-record check sets or cancels its alarm (mode 5).
    scope.launch { settingsStore.tags.map { it.scheduledRecordings }.distinctUntilChanged().collect(settingsCollector(this, this@AppContainer, 5)) }
  }

  /**
   * This property has no backing field, so init can read it before this declaration. Each read
   * looks at the current settings and model state again.
   */
  val speakerPackMissing: Boolean
    get() {
      val s = settings()
      return s.sttProvider == ProviderId.LOCAL && s.localDiarization && !models.diarizationReady
    }

  /**
   * Marks meetings left in RECORDING, TRANSCRIBING or ANALYZING as cut off ([interrupted]). It rebuilds
   * their chunk list from the files on disk, so a retry can transcribe what is left.
   */
  internal suspend fun recoverInterruptedMeetings() {
    val inFlightStatuses = setOf(
      MeetingStatus.RECORDING,
      MeetingStatus.TRANSCRIBING,
      MeetingStatus.ANALYZING,
    )
    for (meeting in meetings.all()) {
      if (meeting.status !in inFlightStatuses) continue
      val id = meeting.id
      // Skip meetings the recorder still owns (active, finishing or pending).
      if (when (val current = recorder.state.value) {
          RecordingState.Idle -> recorder.pendingMeetingId == id
          is Recording -> current.meetingId == id
          is Finishing -> current.meetingId == id
        }) continue
      val chunkDir = File(meetings.audioDir(id), "chunks")
      // If the chunks folder is missing, listFiles gives null and the meeting gets an empty chunk
      // list. Files whose names don't match CHUNK_NAME are dropped. The list keeps listFiles order
      // and is not sorted by index.
      val recovered = chunkDir.listFiles().orEmpty()
        .mapNotNull { file ->
          RecordingManager.CHUNK_NAME.matchEntire(file.name)?.destructured?.let { (i, s, e) ->
            AudioChunk(
              index = i.toInt(),
              path = file.absolutePath,
              startMs = s.toLong(),
              endMs = e.toLong(),
            )
          }
        }
      meetings.update(id) { current -> interrupted(current, recovered) }
    }
  }

}
