package com.syvilin.core.ask

import com.syvilin.core.projects.Project

/**
 * Narrows which conversations a question is asked across: by when, who spoke in them,
 * what kind they are, and which project they belong to.
 */
data class AskScope(
    val period: Period = Period.ANY,
    val person: String? = null,
    val format: String? = null,
    val project: Project? = null,
) {
    /**
     * A human-readable description of the scope, its parts joined by ", ".
     * Empty when nothing narrows it.
     */
    fun describe(): String {
        val parts = buildList {
            // ANY has no days and is left out; WEEK becomes "the past week".
            period.days?.let {
                val label = period.label.replaceFirstChar { c -> c.lowercase() }
                add(if (period == Period.TODAY) label else "the $label")
            }
            person?.let { add("with $it") }
            format?.let { add("$it meetings") }
            project?.let { add("the ${it.name} project") }
        }
        // For example, WEEK with format "standup" gives "the past week, standup meetings".
        return parts.joinToString(", ")
    }

    /** Whether any scoping is active. */
    val active: Boolean get() =
        period != Period.ANY || person != null || format != null || project != null

    /**
     * Only ANY has null days, so describe() and active agree on which period is unscoped.
     */
    enum class Period(val label: String, val days: Int?) {
        ANY("All time", null),
        TODAY("Today", 1),
        WEEK("Past week", 7),
        MONTH("Past month", 30),
    }

    private companion object
}
