package com.syvilin.app.ui.recap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syvilin.app.AppContainer
import com.syvilin.core.ai.AiException
import com.syvilin.core.tasks.ActionItems
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The weekly recap screen: a week navigator over the stored recaps;
 * writing a recap calls the AI.
 */
class RecapViewModel(private val container: AppContainer) : ViewModel() {
    private val recaps = container.recaps

    // Monday of the current week.
    internal val thisWeek = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    val week = MutableStateFlow(thisWeek)

    // Re-derives the selected week's view whenever the chosen Monday, the
    // meetings or the stored recaps change.
    val view = combine(week, container.meetings.meetings, recaps.recaps) { startDate, _, _ ->
        val nextWeekStart = startDate.plusDays(7)
        // The emitted meetings and recaps only trigger a rebuild. The data itself is read back
        // through recaps.
        WeekView(
            week = startDate,
            meetings = recaps.meetingsIn(startDate),
            openItems = recaps.openItems(startDate),
            dueNextWeek = ActionItems.all(recaps.meetings.all())
                .filter {
                    // Only undone items due in the seven days after the selected week count. For a
                    // week starting on day 1, that means due dates from day 8 through day 14.
                    // Items with no due date are left out.
                    !it.item.done && it.due.let { due ->
                        due != null && !due.isBefore(nextWeekStart) && due.isBefore(nextWeekStart.plusDays(7))
                    }
                }
                .sortedBy { it.due },
            recap = recaps.recaps.value[startDate.toString()],
        )
    }.flowOn(Dispatchers.Default).stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000),
        WeekView(thisWeek, emptyList(), emptyList(), emptyList(), null),
    )

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error = _error.asStateFlow()

    val speaking = container.speech.speaking

    /** Writes (or rewrites) the recap of the selected week. */
    fun write() {
        if (_busy.value) return
        // Captured before launching so the week that was shown when asked gets the recap, even if
        // the user moves to another week meanwhile.
        val selected = week.value
        viewModelScope.launch {
            _busy.value = true
            _error.value = null
            try {
                recaps.write(selected)
            } catch (e: AiException) {
                _error.value = e.message
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine still stops when the ViewModel is
                // cleared. Only real failures become the error message.
                if (e is CancellationException) throw e
                // Falls back to the exception's class name when it has no message.
                _error.value = "Couldn't write the recap: ${e.message ?: e::class.java.simpleName}"
            } finally { _busy.value = false }
        }
    }

    /** Steps back one week and clears any earlier error. */
    fun previousWeek() {
        week.value = week.value.minusWeeks(1)
        _error.value = null
    }

    /** Steps forward one week, never past the current one; the error is cleared either way. */
    fun nextWeek() {
        if (week.value < thisWeek) week.value = week.value.plusWeeks(1)
        _error.value = null
    }

    fun toggleSpeech(text: String) {
        // A second tap while the recap is being read stops it.
        if (speaking.value == "weekly-recap") return container.speech.stop()
        viewModelScope.launch {
            try { container.speech.speak("weekly-recap", text) }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { _error.value = e.message ?: "The voice didn't work." }
        }
    }
}
