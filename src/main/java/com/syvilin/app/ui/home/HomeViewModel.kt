package com.syvilin.app.ui.home

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.app.recording.RecordingState
import com.syvilin.app.speech.ModelCatalog
import com.syvilin.app.speech.ModelState
import com.syvilin.core.ai.MeetingType
import com.syvilin.core.ai.ProviderId
import com.syvilin.core.calendar.MeetingPrep
import com.syvilin.core.library.MeetingList
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.people.People
import com.syvilin.core.search.MeetingSearch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext

/** Drives the meeting library: a search over the repository. */
class HomeViewModel(val container: AppContainer) : ViewModel() {
    /**
     * Upstream flows stay active for five seconds after the last collector leaves, so a
     * configuration change such as rotation reuses the running pipelines instead of restarting
     * them.
     */
    private val sharing = SharingStarted.WhileSubscribed(5_000)

    val query = MutableStateFlow("")

    /** Which rail pill is selected. */
    val filter = MutableStateFlow(MeetingList.Filter())

    private val source = container.meetings.meetings

    /** Items pending deletion, hidden from the lists. */
    private val hidden = container.deletions.hidden

    /**
     * The library minus pending deletions, narrowed by the rail filter, then
     * filtered by the search query. A blank query shows the whole filtered library.
     */
    val meetings = combine(source, query, filter, hidden) { all, q, f, gone ->
        val filtered = all.filter { it.id !in gone }
            .filter { m ->
                if (f.needsAttention && !(m.status == MeetingStatus.ERROR || m.pendingChunks.isNotEmpty() ||
                        (m.status == MeetingStatus.READY && m.lastError != null))) false
                else if (f.person != null &&
                    m.speakers.none { !it.isPlaceholder && it.name.equals(f.person, ignoreCase = true) }) false
                else if (f.type != null && (m.type ?: MeetingType.guess(m)) != f.type) false
                else true
            }
        // A whitespace-only query counts as blank.
        if (q.isBlank()) filtered else filtered.filter { m ->
            m.title.contains(q, ignoreCase = true) ||
                m.insights?.summary?.contains(q, ignoreCase = true) == true ||
                m.speakers.any { it.name.contains(q, ignoreCase = true) }
        }
    }.stateIn(viewModelScope, sharing, emptyList())

    /**
     * Rail sources. These derive from the whole recorded library, not the
     * current search results, so the search box cannot make the rail lie.
     */
    val people = source.map { MeetingList.people(it) }.flowOn(Dispatchers.Default).stateIn(viewModelScope, sharing, emptyList())
    val types = source.map { MeetingList.types(it) }.flowOn(Dispatchers.Default).stateIn(viewModelScope, sharing, emptyList())
    /**
     * This reads the unfiltered library, so an empty search result can be told apart from an empty
     * library.
     */
    val hasMeetings = source.map { it.isNotEmpty() }.stateIn(viewModelScope, sharing, false)
    val dueTasks = source.map { MeetingList.dueTasks(it) }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, sharing, 0)

    /**
     * Searches through the lazy full-text index; debounce avoids rebuilding
     * work while typing.
     */
    val searchResults = combine(source, query.debounce(200)) { meetings, q ->
        withContext(Dispatchers.Default) {
            MeetingSearch.search(meetings, container.searchIndex, q, 3)
        }
    }.stateIn(viewModelScope, sharing, emptyList())

    /**
     * Notes ignore the rail filter but share the pending-deletion set with meetings.
     */
    val notes = combine(container.notes.parts, query, hidden) { all, q, gone ->
        val base = all.filter { n -> n.id !in gone }
        if (q.isBlank()) base else base.filter { n ->
            n.title.contains(q, ignoreCase = true) || n.content.contains(q, ignoreCase = true)
        }
    }.stateIn(viewModelScope, sharing, emptyList())

    /** Current recording state — drives the live recording panel. */
    val recording: StateFlow<RecordingState> = container.recorder.state

    /**
     * Pre-meeting brief: the calendar's next event, polled every five minutes,
     * enriched from the library — who you've met, and when you last met.
     */
    private val calendarEvents = kotlinx.coroutines.flow.flow {
        // This loop runs only while prep is collected and stops with the sharing timeout. A new
        // collector triggers an immediate poll, then one every 300,000 ms.
        while (true) {
            emit(container.calendar.nextEvent(false))
            kotlinx.coroutines.delay(5 * 60_000)
        }
    }

    /** Start times of events whose prep card was dismissed; their card stays hidden. */
    private val dismissed = MutableStateFlow(emptySet<Long>())

    fun dismissPrep(start: Long) {
        dismissed.value += start
    }

    /**
     * Nothing is emitted until the first calendar poll returns. Library changes recompute the
     * brief without polling the calendar again.
     */
    val prep = combine(calendarEvents, source, dismissed) { event, meetings, gone ->
        if (event == null || event.start in gone) null
        else {
            val all = meetings
            // Profiles are read as a snapshot, so a change to voice profiles alone does not
            // recompute the brief until the calendar or library emits again.
            val dir = People.directory(all, container.voices.profiles.value)
            // Normalized exact name, or a one-word name matching the other's first name.
            val attendees = event.attendees.mapNotNull { a ->
                fun norm(s: String) = s.trim().lowercase()
                dir.firstOrNull { p ->
                    val n1 = norm(p.name); val n2 = norm(a)
                    // Blank names never match. A one-word name matches on the first word, so "ana"
                    // matches "ana lopez" either way round. firstOrNull means the earliest
                    // directory entry wins a tie.
                    n1.isNotEmpty() && n2.isNotEmpty() && (
                        n1 == n2 ||
                            (!n1.contains(' ') && n2.substringBefore(' ') == n1) ||
                            (!n2.contains(' ') && n1.substringBefore(' ') == n2)
                        )
                }
            }.distinctBy { it.name }
            // Tolerant matching: same base uid (before '#'), same title, or a
            // meeting one of the attendees was in.
            val priorById = attendees.flatMap { p -> p.meetings.map { it.meetingId } }.toSet()
            // The uid match ignores everything from '#' on, so "abc#2" matches "abc". Only
            // meetings created before the event starts count, and the latest one wins. With no
            // match, prior is null.
            val prior = all.filter { m ->
                m.calendarEvent?.uid?.substringBefore('#') == event.uid.substringBefore('#') ||
                    m.title.equals(event.title, ignoreCase = true) ||
                    m.id in priorById
            }
                .filter { it.createdAt < event.start }
                .maxByOrNull { it.createdAt }
            MeetingPrep.Prep(event, ArrayList<Any?>(attendees), prior)
        }
    }
        .flowOn(Dispatchers.Default)
        .stateIn(viewModelScope, sharing, null)

    private val settingsFlow = container.settingsStore.tags
    private val configured = container.secrets.configured
    private val states = container.models.states

    /**
     * First-run gate: true when a chosen provider needs a key that isn't saved,
     * or local speech recognition is chosen but no local model is ready.
     */
    val needsSetup = combine(settingsFlow, configured, states) { tags, set, models ->
        val localReady = ModelCatalog.asrModels.any { models[it.id] is ModelState.Ready }
        val sttBlocked = tags.sttProvider == ProviderId.LOCAL && !localReady
        val llmOk = !tags.chatProvider.keyRequired || tags.chatProvider in set
        val sttOk = !tags.sttProvider.keyRequired || tags.sttProvider in set
        // Any single failure requires setup. For example, local speech without a ready model needs
        // setup even though it needs no key.
        !(llmOk && sttOk && !sttBlocked)
    }.stateIn(viewModelScope, sharing, false)

    /** Show first-use setup only while setup is needed and not yet marked done. */
    val firstRun = combine(needsSetup, settingsFlow) { missingNow, tags ->
        missingNow && !tags.onboardingDone
    }.stateIn(viewModelScope, sharing, false)

    val pendingDeletions = container.deletions.pending

    suspend fun createNote(): String = container.notes.create("", "", null).id

    /**
     * Any exception from the import is returned as a failed Result rather than thrown.
     */
    suspend fun importAudio(uri: Uri): Result<String> = runCatching { container.importer.import(uri) }

    /** Starts a recording; returns its id. */
    suspend fun startRecording(): Result<String> = runCatching { container.recorder.start(null) }
}
