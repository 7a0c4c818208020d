package com.syvilin.core.ai

import com.syvilin.core.model.Meeting

/**
 * The shape the notes of a meeting follow: a built-in [MeetingType] ([type] set) or a [CustomFormat].
 * [sections] are (title, guidance) pairs, asked for in this order.
 */
data class SummaryFormat(
    val label: String,
    val focus: String,
    val sections: List<Pair<String, String>>,
    val type: MeetingType?,
) {
    companion object {
        /** The format picked for [meeting] (its custom format, then its type), else the automatic one. */
        fun of(meeting: Meeting, customFormats: List<CustomFormat>): SummaryFormat {
            val custom = meeting.formatId?.let { id -> customFormats.firstOrNull { it.id == id } }
            return when {
                custom != null -> of(custom)
                meeting.type != null -> of(meeting.type)
                else -> guess(meeting, customFormats)
            }
        }

        /** The automatic choice: a custom format whose title words occur in the titles, else the guessed type. */
        fun guess(meeting: Meeting, customFormats: List<*>): SummaryFormat {
            val titles = listOfNotNull(meeting.calendarEvent?.title, meeting.title.takeIf { !meeting.autoTitle })
                .joinToString(" ")
            val custom = customFormats.filterIsInstance<CustomFormat>().firstOrNull { format ->
                format.titleWords.split(',', '\n').map { it.trim() }
                    .any { it.isNotEmpty() && titles.contains(it, ignoreCase = true) }
            }
            return custom?.let(::of) ?: of(MeetingType.guess(meeting))
        }

        private fun of(type: MeetingType) = SummaryFormat(type.label, type.focus, emptyList(), type)

        private fun of(format: CustomFormat) =
            SummaryFormat(format.name, format.focus, format.sections.map { it.title to it.guidance }, null)
    }
}
