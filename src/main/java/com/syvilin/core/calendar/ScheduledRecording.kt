package com.syvilin.core.calendar

import com.syvilin.core.ai.MeetingType
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * Définition d'un enregistrement planifié.
 */
@Serializable
data class ScheduledRecording(
    val id: String,
    val title: String,
    val start: Long,
    val end: Long,
    val repeat: Repeat = Repeat.NONE,
    val days: List<Int> = emptyList(),
    val type: MeetingType? = null,
    val formatId: String? = null,
    val expectedSpeakers: Int? = null,
    val remindMinutes: Int = 0,
    val agenda: String = "",
    val enabled: Boolean = true,
    /** Date de fin optionnelle (ISO yyyy-MM-dd). */
    val until: String? = null,
    /** Projet de rattachement de l'enregistrement. */
    val projectId: String? = null,
) {
    /**
     * kotlinx.serialization stores each constant by its name, so renaming or removing one makes
     * previously saved recordings fail to decode; NONE is the default when the field is absent.
     */
    @Serializable
    enum class Repeat(val label: String) { NONE("Once"), DAILY("Daily"), WEEKDAYS("Weekdays"), WEEKLY("Weekly"), CUSTOM("Custom") }

    companion object {
        /** ISO day numbers (1 = Monday … 7 = Sunday) in the order the day chips show them. */
        val ORDER: List<Int> = (1..7).toList()

        fun dayOf(day: DayOfWeek): Int = day.value

        fun shortName(day: Int): String = DayOfWeek.of(day).getDisplayName(TextStyle.SHORT, Locale.getDefault())
    }

    /** Date de fin analysée, ou `null` si absente ou invalide. */
    val untilDate: LocalDate? get() = until?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
}
