package com.syvilin.core.calendar

import kotlinx.serialization.Serializable

/**
 * Data types for calendar-driven auto-recording.
 */
object AutoRecord {

    /** Which calendar meetings automatic recording applies to. */
    @Serializable
    enum class Which { ALL }

    /** What the caller should do this tick. */
    sealed interface Decision {
        /** Nothing to do. */
        data object Nothing : Decision
        /** Start recording this event. */
        data class Start(val event: CalendarEvent) : Decision
        /** Stop the running auto-session. */
        data object Stop : Decision
    }

    /** Whether the recorder is running a recording started here ([AUTO]), one started by hand ([MANUAL]), or none. */
    enum class Recorder { IDLE, AUTO, MANUAL }

    /**
     * The currently-running auto-record session. [key] is the event identity,
     * [meetingId] the meeting being recorded, [end] the event's end time
     * (epoch ms), and [stopAtEnd] whether the session stops when the event ends.
     */
    @Serializable
    data class Active(
        val end: Long,
        val key: String,
        val meetingId: String,
        val title: String,
        val stopAtEnd: Boolean = true,
    )

    /**
     * Persistable scheduler state. [active] is the running auto-record session,
     * if any; [handled] maps event-key -> event-end for events already started.
     */
    @Serializable
    data class State(
        val active: Active? = null,
        val handled: Map<String, Long> = emptyMap(),
        /** Manually-skipped event keys (key -> event end, for pruning). */
        val skipped: Map<String, Long> = emptyMap(),
        /** Last cached schedule snapshot. */
        val events: List<CalendarEvent> = emptyList(),
        /** Reminder dedup entries. */
        val reminded: Map<String, Long> = emptyMap(),
    ) {
        /** Drops handled/skipped entries whose value is not after [now]. */
        fun pruned(now: Long): State {
            // Strictly after now, so an entry ending exactly at now is dropped. With now = 1000,
            // {a=1000, b=2000} keeps only b. An empty map stays empty.
            fun recent(map: Map<String, Long>): Map<String, Long> =
                map.filterValues { it > now }
            // Only handled and skipped are pruned. The active session, the cached events and the
            // reminded entries are carried over by copy unchanged.
            return copy(handled = recent(handled), skipped = recent(skipped))
        }
    }
}

/** The identity of one occurrence of [event]: its uid and start, `uid@start`. */
fun key(event: CalendarEvent): String = "${event.uid}@${event.start}"

/** Whether [event] is one to record: a timed event of the kinds [which] names that wasn't skipped. */
fun wanted(event: CalendarEvent, which: AutoRecord.Which, state: AutoRecord.State): Boolean =
    !event.allDay && key(event) !in state.skipped && when (which) {
        AutoRecord.Which.ALL -> true
    }

/** Wanted events not yet dealt with. */
private fun pending(events: List<CalendarEvent>, which: AutoRecord.Which, state: AutoRecord.State) =
    events.filter { wanted(it, which, state) && key(it) !in state.handled }

/**
 * What to do at [now]: stop the recording started here once its event has ended, or, with the recorder idle,
 * start the earliest wanted event that is under way and has more than two minutes left.
 */
fun decide(
    events: List<CalendarEvent>,
    now: Long,
    which: AutoRecord.Which,
    state: AutoRecord.State,
    recorder: AutoRecord.Recorder,
): AutoRecord.Decision {
    val active = state.active
    if (recorder == AutoRecord.Recorder.AUTO && active != null) {
        return if (active.stopAtEnd && now >= active.end) AutoRecord.Decision.Stop else AutoRecord.Decision.Nothing
    }
    if (recorder != AutoRecord.Recorder.IDLE) return AutoRecord.Decision.Nothing
    return pending(events, which, state)
        .filter { it.start <= now && now < it.end - 120_000L }
        .minByOrNull { it.start }
        ?.let { AutoRecord.Decision.Start(it) } ?: AutoRecord.Decision.Nothing
}

/** When to look again after [now]: the end of the recording started here, or the next wanted start; null if neither. */
fun nextWake(
    events: List<CalendarEvent>,
    now: Long,
    which: AutoRecord.Which,
    state: AutoRecord.State,
    recorder: AutoRecord.Recorder,
): Long? {
    val active = state.active
    val stop = active?.end?.takeIf { recorder == AutoRecord.Recorder.AUTO && active.stopAtEnd && it > now }
    val starts = pending(events, which, state).map { it.start }.filter { it > now }
    return (starts + listOfNotNull(stop)).minOrNull()
}
