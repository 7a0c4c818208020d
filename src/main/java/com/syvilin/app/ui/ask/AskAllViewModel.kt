package com.syvilin.app.ui.ask

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syvilin.app.AppContainer
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.StoredMeeting
import com.syvilin.core.ask.AskScope
import com.syvilin.core.projects.Project

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** 전체 라이브러리 질문 화면의 상태 — 질문 스레드, thinking 플래그, scope 선택기 데이터. */
class AskAllViewModel(private val container: AppContainer) : ViewModel() {
    private val _thinking = MutableStateFlow(false)
    val thinking: StateFlow<Boolean> = _thinking.asStateFlow()

    /** derive 중 진행 상황을 보여주는 임시 메시지: the answer text streamed so far. */
    internal val _answering = MutableStateFlow<String?>(null)
    val answering: StateFlow<String?> = _answering.asStateFlow()

    val messages = container.libraryAsk.messages
    val scope = container.askScope

    /** scope 선택기용 회의 목록과 프로젝트 목록. */
    val choices: StateFlow<Pair<List<StoredMeeting>, List<Project>>> =
        container.meetings.meetings
            .map { meetings -> meetings to container.settings().projects }.flowOn(Dispatchers.Default)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList<StoredMeeting>() to emptyList<Project>())
    /**
     * Starts from the current settings' projects, so the list is filled before the first emission.
     */
    val projects: StateFlow<List<Project>> = container.settingsStore.tags
        .map { it.projects }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), container.settings().projects)

    // clear() 가 진행 중인 derive 를 취소할 수 있도록 보관하는 Job 참조.
    private var job: Job? = null

    fun ask(question: String) {
        // Blank questions are ignored, and an ask made while another is still running is dropped
        // rather than queued.
        if (question.isBlank() || _thinking.value) return
        _thinking.value = true
        job = container.scope.launch(start = CoroutineStart.LAZY) {
            try {
                container.libraryAsk.ask(question, scope.value, {
                    // Each value is the whole answer text so far.
                    _answering.value = it
                }
                )
            } finally {
                // derive 가 실패하거나 취소되어도 thinking 플래그를 내린다.
                if (job === coroutineContext[Job]) {
                    _answering.value = null
                    _thinking.value = false
                }
            }
        }
        job?.start()
    }

    fun setScope(scope: AskScope) {
        this.scope.value = scope
    }

    /** Stops the answer being written; the text streamed so far is kept in the thread. */
    fun stop() {
        job?.cancel()
    }

    /** 스레드를 비운다. 진행 중인 derive 를 취소하고 thinking 플래그를 내린다. */
    fun clear() {
        // Cancellation is cooperative, so the finally block in ask() may run later; the flags are
        // reset here too so the screen clears at once.
        job?.cancel()
        job = null
        _thinking.value = false
        _answering.value = null
        container.scope.launch {
            container.libraryAsk.history.update { emptyList() }
        }
    }
}
