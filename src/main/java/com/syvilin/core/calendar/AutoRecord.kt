package com.syvilin.core.calendar

import kotlinx.serialization.Serializable

/**
 * Data types for calendar-driven auto-recording.
 */
object AutoRecord {

    /** What the caller should do this tick. */
    sealed interface Decision {
        /** Nothing to do. */
        data object Nothing : Decision
        /** Start recording this event. */
        data class Start(val event: CalendarEvent) : Decision
        /** Stop the running auto-session. */
        data object Stop : Decision
    }

    /**
     * The currently-running auto-record session. [key] is the event identity,
     * [meetingId] the meeting being recorded, [end] the event's end time
     * (epoch ms), and [stopAtEnd] whether the session stops when the event ends.
     */
    @Serializable
    data class Active(
        val key: String,
        val meetingId: String,
        val title: String,
        val end: Long,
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
