/*
 * Maps one argument to one result, with classId choosing the conversion: setting JSON options,
 * labelling enums and settings, editing AppSettings copies, extracting text from JSON, regex
 * quoting, formatting bookmarks and search sources, and reading calendar uids. Each branch casts
 * its argument to the type it expects, so a value of another type fails with a ClassCastException.
 */
package com.syvilin.core.ai

import com.syvilin.app.ui.settings.SettingsPage
import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.calendar.CalDavCalendar
import com.syvilin.core.calendar.CalDavTasks
import com.syvilin.core.calendar.CalendarEvent
import com.syvilin.core.calendar.Ics
import com.syvilin.core.calendar.IcsTask
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.search.MeetingSearch
import com.syvilin.core.tasks.ActionItems.Tracked
import com.syvilin.core.transcript.TranscriptFormatter
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.regex.Pattern
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.internal.connection.RealCall

class HttpKtExternalSyntheticLambda2(
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(obj: Any?): Any? {
        when (classId) {
            0 -> {
                val builder = (obj as JsonBuilder)
                // When decoding, unknown keys and loose syntax are accepted. When encoding, null
                // properties are left out and properties equal to their defaults are still
                // written.
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.explicitNulls = false
                builder.encodeDefaults = true
                return Unit
            }
            1 -> {
                (obj as MeetingType)
                return obj.label
            }
            2 -> {
                (obj as Microphone)
                return obj.label
            }
            3 -> {
                var id = (obj as String)
                // An empty id reads as the model default and "low" gets a fixed description. Any
                // other id only has its first character upper-cased, so "medium" becomes "Medium".
                if (id == "") {
                    id = "Model default"
                } else if (id == "low") {
                    id = "Low · fastest, good for summaries"
                } else if (id.length > 0) {
                    val c = id.get(0).toString().uppercase()
                    val tail = id.substring(1)
                    id = c + tail
                }
                return id
            }
            4 -> {
                val day = (obj as Int)
                // Pads the value to two digits and uses Locale.ROOT so the digits stay ASCII; for
                // example, 7 becomes "07:00".
                return String.format(java.util.Locale.ROOT, "%02d:00", day)
            }
            5 -> {
                val page = (obj as kotlin.Pair<*, *>)
                // Only the first element of the pair is used, and it must be a SettingsPage.
                return (page.first as SettingsPage).name
            }
            6 -> {
                val id = (obj as ProviderId)
                return id.name
            }
            7 -> {
                val settings = (obj as AppSettings)
                // Clears only the Markdown export folder, leaving every other setting as it was.
                return settings.copy(export = settings.export.copy(markdownFolder = ""))
            }
            8 -> {
                val id = (obj as ProviderId)
                return id.displayName
            }
            9 -> {
                return (obj as AppSettings).copy(sttProvider = ProviderId.LOCAL)
            }
            10 -> {
                val id = (obj as ProviderId)
                return id.displayName
            }
            11 -> {
                // AppSettings has no free-use flag (the app has no licence or trial), so the
                // settings are returned as they are.
                return obj as AppSettings
            }
            12 -> {
                val st = (obj as Tracked)
                // Joins the meeting id and the item id, so equal item ids in different meetings
                // still give different keys.
                return "${st.meetingId}/${st.item.id}"
            }
            13 -> {
                (obj as RealCall)
                return Unit
            }
            14 -> {
                val element = (obj as JsonElement)
                val text = element.asText()
                // A null from asText becomes an empty string, so callers always get text.
                return text ?: ""
            }
            15 -> {
                val s = (obj as String)
                // Quotes the string so regex metacharacters in it match literally; for example,
                // "a.b" then matches only that exact text.
                return Pattern.quote(s)
            }
            16 -> {
                val b = (obj as Bookmark)
                // A null or blank note is left off, leaving just the bracketed timestamp of atMs.
                // A note "intro" gives "- [timestamp] intro".
                return "- [${TranscriptFormatter.timestamp(b.atMs)}]" + (if (!b.note.isNullOrBlank()) " ${b.note}" else "")
            }
            17 -> {
                val message = (obj as LlmMessage)
                return message.content
            }
            18 -> {
                val s = ((obj as kotlin.Pair<*, *>).first as String)
                return Pattern.quote(s)
            }
            19 -> {
                val jsonObject = (obj as JsonObject)
                // A missing "text" key or a JSON null value there gives an empty string.
                return jsonObject["text"]?.jsonPrimitive?.contentOrNull ?: ""
            }
            20 -> {
                (obj as JsonObjectBuilder).put("type", "ephemeral")
                return Unit
            }
            21 -> {
                // Unlike branch 19, an argument that is not a JsonObject returns an empty string
                // instead of failing the cast.
                return (obj as? JsonObject)?.get("text")?.jsonPrimitive?.contentOrNull ?: ""
            }
            22 -> {
                val text = (obj as String)
                // Appends a full stop unless the text already ends in one of the listed
                // punctuation marks, so "Done" becomes "Done." and "Done?" stays as it is.
                return if (text.last() !in ".!?:;,") text + "." else text
            }
            23 -> {
                (obj as kotlin.collections.List<*>)
                return emptyList<Any?>()
            }
            24 -> {
                (obj as kotlin.collections.List<*>)
                return emptyList<Any?>()
            }
            25 -> {
                // The source header, then each passage under its own "Excerpt:" line.
                return (obj as MeetingSearch.Source).render()
            }
            26 -> {
                val meeting = (obj as Meeting)
                return meeting.status == MeetingStatus.RECORDING
            }
            27 -> return CalDavTasks(obj as MatchResult)
            28 -> {
                val task = (obj as IcsTask)
                return task.uid
            }
            else -> {
                // This branch takes every classId outside 0 to 28, so any unexpected id ends here
                // and must carry a CalendarEvent.
                val event = (obj as CalendarEvent)
                return event.uid
            }
        }
    }
}
