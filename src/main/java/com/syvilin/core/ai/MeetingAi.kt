package com.syvilin.core.ai

import com.syvilin.core.ai.llm.LlmClient
import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.ai.llm.LlmRequest
import com.syvilin.core.ai.llm.LlmRole
import com.syvilin.core.ai.usage.TaggedLlm
import com.syvilin.core.ai.usage.UsageTag
import com.syvilin.core.ai.usage.complete
import com.syvilin.core.ai.usage.stream
import com.syvilin.core.model.ActionItem
import com.syvilin.core.model.AgendaItem
import com.syvilin.core.model.Bookmark
import com.syvilin.core.model.ChatMessage
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.ExcerptRef
import com.syvilin.core.model.FollowUpQuestion
import com.syvilin.core.model.ForMe
import com.syvilin.core.model.Gap
import com.syvilin.core.model.GapAnalysis
import com.syvilin.core.model.Highlight
import com.syvilin.core.model.InsightSection
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingInsights
import com.syvilin.core.model.MeetingStatus
import com.syvilin.core.model.Note
import com.syvilin.core.model.Speaker
import com.syvilin.core.model.Topic
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.speakers.SpeakerAssigner
import com.syvilin.core.speakers.SpeakerAssigner.newPlaceholder
import com.syvilin.core.transcript.TranscriptFormatter
import com.syvilin.core.util.Clock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import okhttp3.Request
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random

/**
 * This app's high-level AI operations, all grounded in one meeting.
 *
 * Every operation takes the [Meeting] it works on and returns its result;
 * persisting the result is the caller's business.
 *
 * [settings] is read on every call, so the transcript budget, the output
 * language and the model routing follow the current settings.
 *
 * Speaker separation labels segments S1, S2, S3... in order of first appearance. A [Turn] whose
 * [Turn.from] is set marks where a new speaker starts inside its segment: the first words of that
 * speaker's part.
 */
class MeetingAi(
    val ai: AiClients,
    val settings: () -> AppSettings,
    val clock: Clock = Clock.System,
    val random: Random = Random.Default,
) {

    /**
     * Answer one question about the meeting.
     *
     * @param history prior chat messages of this meeting, oldest first (error
     *   messages are dropped; only the recent tail enters the prompt).
     * @param focusedExcerpt the user's selection on the transcript, when there
     *   is one; the question is assumed to be about that part of the meeting.
     * @param voice the answer will be read aloud, so it is asked for as short spoken sentences.
     * @param stream receives the growing answer while it is produced.
     * @return the complete, trimmed answer
     */
    suspend fun answer(
        meeting: Meeting,
        history: List<ChatMessage>,
        question: String,
        focusedExcerpt: ExcerptRef? = null,
        voice: Boolean = false,
        stream: ((String) -> Unit)? = null,
    ): String {
        requireTranscript(meeting)
        // Error messages are removed before counting, so the tail holds up to 20 real messages.
        val messages = history
            .filter { !it.isError }
            .takeLast(20)
            .map {
                // Any role other than USER is sent as the assistant.
                LlmMessage(
                    if (it.role == ChatRole.USER) LlmRole.USER else LlmRole.ASSISTANT,
                    it.content,
                )
            } + LlmMessage(
            LlmRole.USER,
            // A selection travels inside the user's own message: it never
            // overrides the system behaviour, only focuses what is asked.
            if (focusedExcerpt == null) question else {
                // Excerpt segments keep transcript order, and an id not found in the meeting is
                // simply ignored.
                val excerptSegments = meeting.segments.filter { it.id in focusedExcerpt.segmentIds.toSet() }
                "This question is about this part of the meeting " +
                    "[${TranscriptFormatter.timestamp(focusedExcerpt.startMs)}" +
                    "\u2013${TranscriptFormatter.timestamp(focusedExcerpt.endMs)}]:\n" +
                    "<excerpt>\n${TranscriptFormatter.forPrompt(meeting, excerptSegments)}\n</excerpt>\n\n" +
                    question
            },
        )
        val sharedPrompt = shared(meeting, transcriptFor(meeting))
        val tail = """
            # Task: answer questions
            Answer the user's questions about the meeting, using it as the source of truth.
            - Cite timestamps like [12:34] when you refer to specific moments.
            - If the meeting does not answer the question, say so plainly, then give your best inference clearly labelled as an inference.
            - When asked to fill gaps or draft something (an email, follow-ups, a plan), you may go beyond the meeting but say which parts are your suggestions.
            - Be concise. Markdown is supported.
        """.trimIndent()
        val system = sharedPrompt + "\n" + tail
        // The voice rule comes after the task's own rules.
        val systemWithMode = if (voice) system + "\n" + VOICE_RULE else system
        val request = LlmRequest(
            systemWithMode,
            messages,
            cachePrefix = sharedPrompt,
        )
        val raw = chat(meeting, "Ask").let {
            if (stream == null) it.complete(request) else it.stream(request, stream)
        }
        return raw.trim()
    }

    /** A spoken catch-up script for someone who missed the meeting. */
    suspend fun briefingScript(meeting: Meeting): String {
        requireTranscript(meeting)
        val sharedPrompt = shared(meeting, transcriptFor(meeting))
        val target = chat(meeting, "Audio briefing")
        val script = sharedPrompt + "\n" + """
            # Task: audio briefing
            Write an audio briefing: a spoken catch-up on the meeting for someone who missed it, read aloud by a text-to-speech voice.
            - 150 to 300 words, about one to two minutes when spoken.
            - Plain flowing sentences only: no Markdown, bullet points, headings, emoji or timestamps.
            - Open with what the meeting was about in one sentence, then the key decisions, who owns which next steps (with deadlines), and anything unresolved.
            - Use people's names when known. Unidentified speakers have placeholder names; call them "one participant" instead.
            Reply with the script only.
        """.trimIndent()
        val request = LlmRequest(
            script,
            listOf(LlmMessage(LlmRole.USER, "Write the briefing now.")),
            cachePrefix = sharedPrompt,
        )
        return target.complete(request).trim()
    }

    /**
     * Chat access for one task: the client to call and the usage tag that
     * attributes its tokens to the meeting and [feature]. Tasks listed in
     * [AppSettings.FAST_TASKS] get the fast model.
     */
    fun chat(meeting: Meeting?, feature: String): TaggedLlm {
        // Routing compares the exact feature string, so a caller's name must match its FAST_TASKS
        // entry to get the fast model.
        val client: LlmClient = if (feature in AppSettings.FAST_TASKS) ai.fastChat() else ai.chat()
        return TaggedLlm(client, UsageTag(meeting?.id, feature))
    }

    /**
     * Find gaps and draft follow-up questions. With [refine] the notes written
     * during recording stand in for the transcript (see [insightsSource]).
     * Questions the user already answered are kept and never asked again
     * (enforced here, not by the model).
     */
    suspend fun gaps(meeting: Meeting, refine: Boolean): GapAnalysis {
        requireTranscript(meeting)
        val source = insightsSource(meeting, refine)
        val instructions = """
            # Task: gaps and questions
            Find what is missing, unclear or unresolved in the meeting, then write questions that the user (the participant who recorded it) can answer to fill those gaps. Look for:
            - action items without an owner or a deadline
            - decisions that were discussed but not actually made
            - vague references ("that issue", "the numbers from last week") that a reader who was absent could not follow
            - numbers, dates, names or links mentioned but not specified
            - questions raised in the meeting that were never answered
            - garbled or inaudible parts of the transcript
            - unidentified speakers whose identity matters
            Return ONLY a JSON object:
            {
              "gaps": [{"title": "short label", "detail": "what is missing and where, citing timestamps", "suggestion": "how to close the gap"}],
              "questions": [{"question": "a direct question to the user", "context": "why you are asking, with a timestamp"}]
            }
            Ask at most 8 questions, most important first. Do not ask about anything the user has already answered.
        """.trimIndent()
        val wire = meetingJson(meeting, instructions, source)
        // Only answered questions carry over. Unanswered ones from the last run are replaced by
        // the fresh list.
        val prior = (meeting.gaps?.questions ?: emptyList()).filter { !it.answer.isNullOrBlank() }
        val fresh = wire.list("questions")
            .mapNotNull {
                val o = it as? JsonObject
                // A question may come as an object or as a bare string.
                val text = (o?.str("question", "text") ?: it.asText())?.trim() ?: return@mapNotNull null
                FollowUpQuestion(
                    UUID.randomUUID().toString(),
                    text,
                    o?.str("context", "why") ?: "",
                    null,
                )
            }
            .filter { q -> prior.none { it.question.equals(q.question, ignoreCase = true) } }
        // Answered questions come first, and fresh ones matching an answered question, ignoring
        // case, have already been removed.
        return GapAnalysis(
            wire.list("gaps").mapNotNull {
                val o = it as? JsonObject
                if (o == null) {
                    // A bare string becomes the title, with an empty detail and suggestion.
                    val single = it.asText() ?: return@mapNotNull null
                    Gap(single, "", "")
                } else {
                    val title = o.str("title", "gap", "name") ?: return@mapNotNull null
                    Gap(title, o.str("detail", "description") ?: "", o.str("suggestion", "fix") ?: "")
                }
            },
            prior + fresh,
            clock.now(),
        )
    }

    /**
     * Glossary corrections found in the transcript: misheard phrases and their
     * fix. Empty when the glossary is empty or nothing confident was found.
     */
    suspend fun glossaryFixes(meeting: Meeting): List<Pair<String, String>> {
        // Unlike the other operations, a missing transcript gives an empty list instead of an
        // exception.
        if (Prompts.glossaryTerms(settings().glossary).isEmpty() || meeting.segments.isEmpty()) {
            return emptyList()
        }
        val instructions = """
            # Task: fix misheard terms
            Find words in the transcript that speech recognition misheard and that should be one of the glossary terms (for example "pre a" for "Priya", or "cali scribe" for "SyviLin").
            Return ONLY a JSON object listing each misheard phrase exactly as it appears in the transcript and its correction:
            {"fixes": [{"from": "pre a", "to": "Priya"}]}
            Only include confident fixes to glossary terms. Use an empty array when there are none.
        """.trimIndent()
        val wire = meetingJson(meeting, instructions, transcriptFor(meeting))
        return wire.list("fixes", "corrections").mapNotNull {
            val o = it as? JsonObject ?: return@mapNotNull null
            // Phrases shorter than two characters are too likely to match by accident, so they are
            // dropped.
            val from = o.str("from", "wrong")?.trim()?.takeIf { s -> s.length >= 2 } ?: return@mapNotNull null
            val to = o.str("to", "right", "correct")?.trim()?.takeIf { s -> s.isNotEmpty() } ?: return@mapNotNull null
            // Identical pairs are dropped, but a change of case alone is kept ("priya" to
            // "Priya").
            if (from == to) return@mapNotNull null
            from to to
        }
    }

    /** Summary, key points, highlights, action items and the rest. */
    suspend fun insights(meeting: Meeting, refine: Boolean): MeetingInsights {
        requireTranscript(meeting)
        val format = SummaryFormat.of(meeting, settings().customFormats)
        val sections = format.sections
        val focus = format.focus
        val baseFields =
            "  \"title\": \"short descriptive meeting title, at most 8 words\",\n" +
                "  \"summary\": \"3-6 sentence executive summary\",\n" +
                "  \"keyPoints\": [\"important point\"],\n" +
                "  \"highlights\": [{\"text\": \"notable quote or moment\", \"speaker\": \"name\", \"timestamp\": \"mm:ss\", \"why\": \"why it matters\"}],\n" +
                "  \"actionItems\": [{\"task\": \"what needs to be done\", \"owner\": \"name or null\", \"dueDate\": \"deadline as stated or null\", \"dueDateIso\": \"the deadline as YYYY-MM-DD relative to the meeting date, or null\", \"priority\": \"high|medium|low\"}],\n" +
                "  \"decisions\": [\"decision that was made\"],\n" +
                "  \"topics\": [{\"name\": \"topic\", \"summary\": \"one or two sentences\"}],\n" +
                "  \"risks\": [\"risk, blocker or concern raised\"],\n" +
                "  \"nextSteps\": [\"next step\"],\n" +
                "  \"sentiment\": \"one sentence on the tone and engagement of the meeting\""
        // All three shapes share the base fields. A focus comes right after them, and sections
        // come last with their order fixed.
        val shape = if (sections.isEmpty() && focus.isBlank()) {
            "# Task: meeting notes\nTurn the meeting into accurate, useful notes. Return ONLY a JSON object with this shape:\n" +
                "{\n" + baseFields + "\n}\nUse empty arrays when nothing applies."
        } else if (sections.isEmpty()) {
            "# Task: meeting notes\nTurn the meeting into accurate, useful notes. Return ONLY a JSON object with this shape:\n" +
                "{\n" + baseFields + "\n}\nUse empty arrays when nothing applies.\n" + focus
        } else {
            buildString {
                append("# Task: meeting notes\nTurn the meeting into accurate, useful notes. Return ONLY a JSON object with this shape:\n")
                append("{\n").append(baseFields).append("\n}\n")
                append("Use empty arrays when nothing applies.\n")
                if (focus.isNotBlank()) append(focus).append('\n')
                append("Also add \"sections\" to the JSON object: [{\"title\": \"section title\", \"items\": [\"short point\"]}], ")
                append("with exactly these sections in this order:\n")
                for ((name, description) in sections) {
                    append(
                        if (description.isBlank()) "- \"$name\"" else "- \"$name\": $description",
                    ).append('\n')
                }
                append("Leave a section's items empty if the meeting didn't cover it.")
            }
        }
        // When the meeting had an agenda, the same request also reports on it.
        val agenda = Agenda.items(meeting.agenda)
        val agendaClause = if (agenda.isEmpty()) "" else "\n" + buildString {
            append("The meeting had an agenda (see <agenda>). Also add \"agenda\" to the JSON object, ")
            append("one entry per agenda item in the same order:\n")
            append("[{\"item\": \"the agenda item as given\", \"covered\": true, \"notes\": \"what was said or decided about it, briefly\"}]\n")
            append("Set \"covered\" to false when the meeting didn't get to an item, and say so in \"notes\" ")
            append("(for example \"Not discussed\" or \"Postponed to next week\").\n")
            append("Write the summary following the agenda's order where the meeting did. Agenda items:\n")
            for (item in agenda) append("- ").append(item).append('\n')
        }.trimEnd()
        // The personal digest is asked for only when the user's name is known.
        val yourName = settings().yourName.split(',', '\n')
            .map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        // With the setting "Priya, P. K." the user is Priya, also called P. K. Duplicates and
        // blank entries are dropped first.
        val forMeClause = if (yourName.isEmpty()) "" else "\n" + buildString {
            append("The user who recorded the meeting is ").append(yourName.first())
            val aliases = yourName.drop(1)
            if (aliases.isNotEmpty()) append(" (also called ${aliases.joinToString(" or ")})")
            append(". They may appear under that name or as an unidentified speaker; ")
            append("use what is said to them or about them by name.\n")
            append("Also add \"forMe\" to the JSON object, written to the user in the second person:\n")
            append("""{"asked": ["what others asked or requested of the user, saying who asked"], """)
            append("\"promised\": [\"what the user said they would do, with any deadline\"], ")
            append("\"unanswered\": [\"questions put to the user that they didn't answer or said they would come back on\"]}\n")
            append("Use only what was said, one short sentence per item with a [mm:ss] timestamp, ")
            append("and leave a list empty rather than guess.")
        }
        val instructions = shape + agendaClause + forMeClause
        val source = insightsSource(meeting, refine)
        val wire = meetingJson(meeting, instructions, source)
        // Earlier items of this meeting, used to keep ids, timestamps and the done state across
        // re-runs.
        val existingItems = meeting.insights?.actionItems ?: emptyList()
        val claimedIds = HashSet<String>() // ids of earlier items already carried over
        return MeetingInsights(
            wire.str("title") ?: "",
            wire.str("summary", "executiveSummary") ?: "",
            wire.strings("keyPoints", "key_points"),
            wire.list("highlights").mapNotNull {
                val o = it as? JsonObject
                if (o == null) {
                    val single = it.asText() ?: return@mapNotNull null
                    Highlight(single, null, null, null)
                } else {
                    val text = o.str("text", "quote") ?: return@mapNotNull null
                    Highlight(text, o.str("speaker"), o.str("timestamp", "time"), o.str("why", "reason"))
                }
            },
            wire.list("actionItems", "action_items").mapNotNull {
                val o = it as? JsonObject
                // A bare string in the array is taken as the task itself.
                val task = ((if (o != null) o.str("task", "item", "description") ?: it.asText() else it.asText())
                    ?.trim()) ?: return@mapNotNull null
                // Re-running the insights keeps an item's id and timestamps,
                // matched by task text.
                val previous = existingItems.firstOrNull { item ->
                    item.task.equals(task, ignoreCase = true) && item.id !in claimedIds
                }
                // Claiming makes two new items with the same task text take two different earlier
                // ids, or a new one, instead of sharing one.
                if (previous != null) claimedIds.add(previous.id)
                // A ticked-off item stays ticked off.
                val done = existingItems.any { item -> item.done && item.task.equals(task, ignoreCase = true) }
                // The words "null" and "unassigned", in any case, mean no owner. A dueDateIso that
                // doesn't match ISO_DATE is dropped, and priority is lowercased. The done check
                // looks at every earlier item with this text, claimed or not. A new item starts
                // with updatedAt and syncedAt at 0.
                ActionItem(
                    previous?.id ?: UUID.randomUUID().toString(),
                    task,
                    o?.str("owner", "assignee")?.takeIf { s ->
                        !s.equals("null", true) && !s.equals("unassigned", true)
                    },
                    // The meeting's own deadline wording, for people ...
                    o?.str("dueDate", "due", "deadline")?.takeIf { s -> !s.equals("null", true) },
                    // ... and the resolved date.
                    o?.str("dueDateIso", "due_date_iso")?.takeIf { iso -> ISO_DATE.matches(iso) },
                    o?.str("priority")?.lowercase(),
                    done,
                    false,
                    previous?.updatedAt ?: 0L,
                    previous?.syncedAt ?: 0L,
                )
            },
            wire.strings("decisions"),
            wire.list("topics").mapNotNull {
                val o = it as? JsonObject
                if (o == null) {
                    val single = it.asText() ?: return@mapNotNull null
                    Topic(single, "")
                } else {
                    val name = o.str("name", "topic", "title") ?: return@mapNotNull null
                    Topic(name, o.str("summary") ?: "")
                }
            },
            wire.strings("risks", "concerns"),
            wire.strings("nextSteps", "next_steps"),
            wire.str("sentiment", "tone") ?: "",
            // A section needs a title and at least one item to mean anything.
            wire.list("sections").mapNotNull {
                // Entries that are not objects, or have no title, are skipped.
                val o = it as? JsonObject ?: return@mapNotNull null
                val title = o.str("title", "name") ?: return@mapNotNull null
                InsightSection(title, o.strings("items", "points"))
            }.filter { it.items.isNotEmpty() },
            format.type,
            format.label,
            if (agenda.isEmpty()) emptyList() else wire.list("agenda").mapNotNull {
                // An agenda in the reply is read only when the meeting has one; otherwise it is
                // ignored.
                val o = it as? JsonObject ?: return@mapNotNull null
                val item = o.str("item", "title", "name") ?: return@mapNotNull null
                // Only "true", "yes" or "1", in any case, count as covered; anything else, or a
                // missing value, is false.
                val covered = o.str("covered", "done")?.lowercase()
                    ?.let { v -> v == "true" || v == "yes" || v == "1" } ?: false
                AgendaItem(item, covered, o.str("notes", "summary", "note") ?: "")
            },
            if (yourName.isEmpty()) null else {
                // Either key spelling is accepted. A missing or malformed object still gives a
                // ForMe, named after the first name, with empty lists.
                val self = (wire["forMe"] ?: wire["for_me"]) as? JsonObject
                ForMe(
                    yourName.first(),
                    self?.strings("asked", "requests") ?: emptyList(),
                    self?.strings("promised", "commitments") ?: emptyList(),
                    self?.strings("unanswered", "openQuestions") ?: emptyList(),
                )
            },
            clock.now(),
        )
    }

    /**
     * What the insights are generated from: the transcript, or, when
     * [refine] is on and notes were written during the meeting, those notes
     * followed by the transcript after the last noted section.
     */
    internal fun insightsSource(meeting: Meeting, refine: Boolean): String {
        val transcript = transcriptFor(meeting)
        val sections = meeting.sections.sortedBy { it.startMs }
        // Without refine, or without notes, the transcript is used as it is.
        if (!refine || sections.isEmpty()) return transcript
        // Everything before the end of the last section counts as covered by the notes.
        val coveredUntil = sections.last().endMs
        // A segment that starts before coveredUntil but runs past it is left out entirely.
        val uncovered = meeting.segments.filter { it.startMs >= coveredUntil }
        val notesSource = buildString {
            append("Notes written while the meeting was recorded (speaker labels were not known yet):\n")
            for (section in sections) {
                append("## [").append(TranscriptFormatter.timestamp(section.startMs))
                    .append('\u2013').append(TranscriptFormatter.timestamp(section.endMs)).append("]\n")
                append(section.notes.trim()).append('\n')
            }
            if (uncovered.isNotEmpty()) {
                append('\n').append("Transcript from [")
                    .append(TranscriptFormatter.timestamp(coveredUntil)).append("] to the end:\n")
                append(TranscriptFormatter.forPrompt(meeting, uncovered)).append('\n')
            }
        }
        // The notes are used only when they are clearly shorter than the transcript.
        return if (notesSource.length < transcript.length * 0.6) notesSource else transcript
    }

    /**
     * One structured request about the meeting: the task goes into the system
     * prompt under the shared meeting context, and the reply is parsed as a
     * JSON object.
     */
    suspend fun meetingJson(meeting: Meeting, instructions: String, source: String): JsonObject {
        val sharedPrompt = shared(meeting, source)
        // The feature, and with it the usage tag and whether the fast model is used, comes from
        // the first heading of the instructions. Renaming a "# Task:" heading moves that task to
        // "Meeting".
        val feature = when {
            instructions.startsWith("# Task: meeting notes") -> "Summary"
            instructions.startsWith("# Task: gaps and questions") -> "Gaps & questions"
            instructions.startsWith("# Task: identify speakers") -> "Speaker names"
            instructions.startsWith("# Task: fix misheard terms") -> "Glossary fixes"
            else -> "Meeting"
        }
        val target = chat(meeting, feature)
        // The meeting context comes first and the task after it, so the start of the system prompt
        // is the same for every task on the same meeting.
        val request = LlmRequest(
            sharedPrompt + "\n" + instructions,
            listOf(LlmMessage(LlmRole.USER, "Do the task now and reply with the JSON only.")),
            true,
            cachePrefix = sharedPrompt,
        )
        return parseObject(target.complete(request))
    }

    /** A single JSON request with its own system prompt, outside the shared meeting context. */
    private suspend fun json(
        system: String,
        user: String,
        maxTokens: Int?,
        meeting: Meeting?,
        feature: String,
    ): JsonObject {
        val target = chat(meeting, feature)
        val request = LlmRequest(
            system,
            listOf(LlmMessage(LlmRole.USER, user)),
            true,
            outputLimit = maxTokens,
        )
        return parseObject(target.complete(request))
    }

    /**
     * Apply one free-text instruction to a [note][com.syvilin.core.model.Note]'s content
     * ("make this more formal", "turn this into bullet points"). Returns
     * the revised Markdown; the caller persists it. The source is the note
     * itself, never the meeting.
     */
    suspend fun noteInstruction(note: Note, instruction: String): String {
        // A blank note throws instead of calling the model.
        if (note.content.isBlank()) throw AiException("The note is empty.")
        // No meeting, so the usage tag carries no meeting id.
        val target = chat(null, "Notes")
        val outputLanguage = settings().outputLanguage
        val system = """
            You are SyviLin, an AI note-taking assistant. You work on the user's notes, which may be typed or dictated (and so contain transcription errors).
            Keep every fact, number, name and commitment. Never invent information. Output Markdown.
            ${if (outputLanguage.isBlank()) "Write in the same language as the meeting transcript." else "Write in $outputLanguage."}
        """.trimIndent()
        return target.complete(
            LlmRequest(
                system,
                listOf(
                    LlmMessage(LlmRole.USER, "$instruction\n\n<note title=\"${note.title}\">\n${note.content}\n</note>"),
                ),
            ),
        ).trim()
    }

    /**
     * Compact running notes for one part of a live meeting, with the
     * bookmarks that fall into it.
     */
    suspend fun sectionNotes(meeting: Meeting, segments: List<TranscriptSegment>): String {
        val prompt = buildString {
            append("Meeting: ")
            append(meeting.title)
            append("\n<transcript_part>\n")
            append(TranscriptFormatter.forPrompt(meeting, segments))
            append("\n</transcript_part>\n")
            val from = segments.firstOrNull()?.startMs ?: 0L
            // Bookmarks slightly past the last segment still belong here.
            val to = (segments.lastOrNull()?.endMs ?: 0L) + 30_000L
            // The range is inclusive. With no segments the window is 0 to 30 s. The 30 s tail
            // matches the rule in shared that a mark refers to the half minute before it.
            val marked = meeting.bookmarks.filter { it.atMs in from..to }
            if (marked.isNotEmpty()) {
                append("<bookmarks>\n")
                append(marked.joinToString("\n") { Bookmarks.describe(it) })
                append("\n</bookmarks>\n")
            }
        }
        val target = chat(meeting, "Running notes")
        val system = buildString {
            append(
                "You take running notes during a live meeting. Summarise the part of the transcript you are given " +
                    "as compact Markdown notes that will later be used to write the meeting summary:\n" +
                    "- topics discussed, with the key facts, numbers and names\n" +
                    "- decisions made\n" +
                    "- action items, with owner and deadline when stated\n" +
                    "- open questions, risks and concerns\n" +
                    "- notable quotes with their [mm:ss] timestamps\n" +
                    "Speaker labels are not reliable yet: attribute things only to people named in the speech, " +
                    "never to the speaker labels.\n" +
                    "Moments the user bookmarked matter most: cover them fully, starting with \"\u2605\".\n",
            )
            append("Keep every fact, number and name; no filler. At most 250 words. ")
            append(Prompts.languageRule(settings().outputLanguage))
            append('\n')
            Prompts.glossaryBlock(settings().glossary)?.let { append(it) }
        }
        return target.complete(
            LlmRequest(
                system,
                listOf(LlmMessage(LlmRole.USER, prompt)),
                maxTokens = 1500,
            ),
        ).trim()
    }

    /**
     * Suggest real names for placeholder-named speakers, from self-introductions
     * and being addressed by name.
     */
    suspend fun suggestNames(meeting: Meeting): List<NameSuggestion> {
        val placeholders = meeting.speakers.filter { it.isPlaceholder }
        // Returns at once, without calling the model, when there is no placeholder or no
        // transcript.
        if (placeholders.isEmpty() || meeting.segments.isEmpty()) return emptyList()
        val instructions = """
            # Task: identify speakers
            Some speakers have random placeholder names because the app could not identify them: ${placeholders.map { it.name }.joinToString()}.
            Using only evidence in the meeting (self-introductions, being addressed by name such as "Thanks, Priya", or a stated role), suggest the real name of each placeholder speaker. Do not guess without evidence; omit speakers you cannot identify.
            Return ONLY a JSON object:
            {"speakers": [{"placeholder": "Amber Falcon", "name": "Priya", "confidence": 0.9, "reason": "short evidence with a timestamp"}]}
        """.trimIndent()
        val wire = meetingJson(meeting, instructions, transcriptFor(meeting))
        return wire.list("speakers").mapNotNull {
            val o = it as? JsonObject ?: return@mapNotNull null
            val placeholder = o.str("placeholder", "speaker") ?: return@mapNotNull null
            val name = o.str("name", "suggestedName")?.takeIf { s ->
                !s.equals("null", true) && !s.equals("unknown", true)
            } ?: return@mapNotNull null
            // Suggestions for names that are not current placeholders are dropped; the match
            // ignores case.
            val speaker = placeholders.firstOrNull { s -> s.name.equals(placeholder, ignoreCase = true) }
                ?: return@mapNotNull null
            // Accepts 0.9, "0.9", "90" and "90%".
            val confidence = (o["confidence"] as? JsonPrimitive)?.let { p ->
                p.contentOrNull?.trim()?.removeSuffix("%")?.trim()?.toDoubleOrNull()?.let { v ->
                    if (v > 1.0) v / 100.0 else v
                }
            } ?: 0.5
            // The confidence is 0.5 when it is missing or unreadable, and "90%" becomes 0.9.
            NameSuggestion(
                speaker.id,
                name,
                confidence,
                o.str("reason", "evidence") ?: "",
            )
        }
    }

    // region Speaker separation

    /**
     * Let the model split the transcript into speakers, [chunkChars]
     * characters at a time. Each chunk gets up to two attempts within
     * [timeoutMs]; [report] is told which chunk is being worked on.
     */
    suspend fun separateSpeakers(
        meeting: Meeting,
        chunkChars: Int,
        timeoutMs: Long,
        report: suspend (chunk: Int, total: Int) -> Unit = { _, _ -> },
    ): Separation {
        requireTranscript(meeting)
        // Placeholder speakers and speakers without any segment are left out of the candidates.
        val speakers = meeting.speakers.filter { speaker ->
            !speaker.isPlaceholder && meeting.segments.any { it.speakerId == speaker.id }
        }.toMutableList()
        val assigned = ArrayList<TranscriptSegment>()
        // The labels the model used so far (upper-cased), shown back to it so voices stay stable.
        val cues = LinkedHashMap<String, Speaker>()

        // Consecutive segments, as many as fit into chunkChars characters.
        val chunks = ArrayList<List<TranscriptSegment>>()
        var current = ArrayList<TranscriptSegment>()
        var currentChars = 0
        for (segment in meeting.segments) {
            // A segment is always added to an empty chunk, so no chunk is empty and a segment
            // longer than chunkChars forms a chunk of its own. With chunkChars 100 and segments of
            // 60, 50 and 30 characters, the chunks are [60] and [50, 30].
            if (current.isNotEmpty() && segment.text.length + currentChars > chunkChars) {
                chunks += current
                current = ArrayList()
                currentChars = 0
            }
            current += segment
            currentChars += segment.text.length
        }
        if (current.isNotEmpty()) chunks += current

        var failedChunks = 0
        var lastError: String? = null
        for ((chunkIndex, chunk) in chunks.withIndex()) {
            report(chunkIndex, chunks.size)
            val prompt = buildString {
                if (cues.isNotEmpty()) {
                    appendLine("Speakers established so far, with a recent line from each:")
                    for ((label, speaker) in cues) {
                        // The reminder is the speaker's latest piece assigned so far, cut to 160
                        // characters.
                        val line = assigned.lastOrNull { it.speakerId == speaker.id }?.text?.take(160).orEmpty()
                        appendLine("$label: \"$line\"")
                    }
                    appendLine()
                }
                meeting.expectedSpeakers?.let {
                    appendLine("The meeting has $it speakers in total.")
                }
                appendLine("Segments:")
                // Indexes restart at 0 in every chunk and match positions in the chunk. Newlines
                // are flattened so each numbered line holds exactly one segment.
                chunk.forEachIndexed { i, segment ->
                    appendLine("$i| ${segment.text.replace('\n', ' ')}")
                }
            }
            var wire: JsonObject? = null
            var attempt = 1
            // At most two calls per chunk. Only an exception leads to a second try; a timeout ends
            // the attempts at once.
            while (attempt < 3) {
                try {
                    wire = withTimeoutOrNull(timeoutMs) {
                        json(SEPARATION_TASK, prompt, 16000, meeting, "Speaker separation")
                    }
                    // Whole minutes rounded down: 90_000 ms reads as 1.
                    if (wire == null) lastError = "the AI took longer than ${timeoutMs / 60000} minutes"
                    break
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    lastError = e.message ?: e.javaClass.simpleName
                    attempt++
                }
            }
            // A failed chunk is not skipped. With no turns, each of its segments goes to "?", so
            // the result still covers the whole transcript.
            if (wire == null) failedChunks++
            val turns = (wire?.list("turns", "assignments") ?: emptyList()).mapNotNull { el ->
                val o = el as? JsonObject ?: return@mapNotNull null
                // The index is read as a JSON number under "i" or as any primitive under "index".
                // Indexes outside the chunk are never looked up, and turns for one index keep the
                // reply's order.
                val index = (o["i"] as? JsonPrimitive)?.intOrNull
                    ?: (o["index"] as? JsonPrimitive)?.contentOrNull?.toIntOrNull() ?: return@mapNotNull null
                Turn(label = o.str("s", "speaker") ?: "?", from = o.str("from", "text"), index = index)
            }.groupBy { it.index }
            chunk.forEachIndexed { i, segment ->
                for ((turnLabel, piece) in splitByTurns(segment, turns[i] ?: emptyList())) {
                    // Labels are compared trimmed and upper-cased, so "a" and "A " are one voice.
                    val key = turnLabel.trim().uppercase()
                    val label = "llm:$key"
                    // Lookup order: labels from this run first, then a candidate speaker carrying
                    // the same "llm:" label, then a new placeholder that later chunks can reuse.
                    val speaker = cues[key]
                        ?: speakers.firstOrNull { it.label == label }
                        ?: newPlaceholder(speakers, label, random).also { speakers.add(it) }
                    cues[key] = speaker
                    assigned += piece.copy(speakerId = speaker.id)
                }
            }
        }
        // A final report with chunk equal to total marks completion.
        report(chunks.size, chunks.size)
        // Only a total failure throws. requireTranscript guarantees at least one chunk, so zero
        // chunks never counts as total failure.
        if (failedChunks == chunks.size) {
            throw AiException(
                "The AI could not separate the speakers: " + (lastError ?: "no reason given"),
            )
        }
        // Speakers that ended up with no piece are left out of the result.
        val used = assigned.mapNotNull { it.speakerId }.toSet()
        return Separation(
            SpeakerAssigner.Result(ArrayList(speakers.filter { it.id in used }), assigned),
            chunks.size,
            failedChunks,
            lastError,
        )
    }

    /**
     * Split one segment where the model says the speaker changes. Times are
     * shared out in proportion to the text; a segment without turns goes to "?".
     */
    private fun splitByTurns(segment: TranscriptSegment, turns: List<Turn>): List<Pair<String, TranscriptSegment>> {
        if (turns.isEmpty()) return listOf("?" to segment)
        val text = segment.text
        // Where each speaker starts in the text, and who it is.
        val cuts = mutableListOf(0 to turns.first().label)
        for (turn in turns.drop(1)) {
            // A later turn without "from" text cannot be placed and is skipped.
            val from = turn.from?.trim()?.takeIf { it.isNotEmpty() } ?: continue
            // Searching from one past the last cut keeps cuts strictly increasing, so every
            // substring below is valid and no turn lands on an earlier one.
            val searchFrom = cuts.last().first + 1
            val exact = text.indexOf(from, searchFrom, ignoreCase = true)
            val at = if (exact >= 0) exact else {
                // The same words with any punctuation or spacing between them.
                val words = from.split(Regex("\\s+"))
                    .map { word -> word.trim { !it.isLetterOrDigit() } }
                    .filter { it.isNotEmpty() }
                if (words.isEmpty()) null else {
                    // find requires its start index to lie within the text, hence the clamp.
                    // indexOf above simply returns -1 when nothing is found.
                    Regex(words.joinToString("[^\\p{L}\\p{N}]+") { Regex.escape(it) }, RegexOption.IGNORE_CASE)
                        .find(text, searchFrom.coerceAtMost(text.length))?.range?.first
                }
            }
            // A cut is kept only when the turn's words were found and the turn changes speaker. A
            // turn that repeats the previous label merges into the piece before it.
            if (at != null && turn.label != cuts.last().second) cuts += at to turn.label
        }
        // When no cut could be placed, the segment stays whole under the first turn's label and
        // keeps its id.
        if (cuts.size == 1) return listOf(cuts.first().second to segment)
        // At least 1, so the division below is never by zero.
        val length = text.length.coerceAtLeast(1)
        // A segment whose end precedes its start gets a zero span, and every piece then takes its
        // start time.
        val span = (segment.endMs - segment.startMs).coerceAtLeast(0L)
        // Pieces whose text trims to nothing are dropped, along with their share of the time.
        return cuts.mapIndexed { k, (at, label) ->
            val isLast = k == cuts.lastIndex
            val end = if (isLast) text.length else cuts[k + 1].first
            // Times follow character position. A 10_000–20_000 ms segment of 200 characters cut at
            // 50 gives 10_000–12_500 and 12_500–20_000. Multiplying before dividing keeps the
            // precision, and at * span is computed as a Long.
            val startMs = at * span / length + segment.startMs
            // The last piece ends exactly at the segment's end, so rounding never shortens the
            // segment.
            val endMs = if (isLast) segment.endMs else end * span / length + segment.startMs
            // Every piece of a split segment gets a new id, the first one included.
            label to segment.copy(
                id = UUID.randomUUID().toString(),
                startMs = startMs,
                endMs = endMs,
                text = text.substring(at, end).trim(),
            )
        }.filter { it.second.text.isNotEmpty() }
    }

    class Turn(val index: Int, val label: String, val from: String?) {
        override fun equals(other: Any?): Boolean = other is Turn &&
            index == other.index && label == other.label && from == other.from
        override fun hashCode(): Int = (index * 31 + label.hashCode()) * 31 + (from?.hashCode() ?: 0)
        override fun toString(): String = "Turn(index=$index, label=$label, from=$from)"
    }

    /** The result of asking for speakers, and what went wrong if there is none. */
    class Separation(
        val result: SpeakerAssigner.Result?,
        val parts: Int,
        val failedParts: Int,
        val error: String?,
    )

    /** Asks the model which speaker said each "<index>| text" segment in [user]. */
    private suspend fun speakerSeparationCall(
        user: String,
        outputLimit: Int,
        meeting: Meeting,
    ) = json(
        listOf(
            "You are diarizing a meeting transcript that has no reliable speaker labels. Each input line " +
                "is one segment: \"<index>| text\". A segment may contain more than one speaker.",
            "Work out who said what from turn-taking cues: questions and answers, greetings, people " +
                "addressing each other, \"I\"/\"you\" references, changes of topic or style.",
            "Label speakers S1, S2, S3... in order of first appearance, reusing the labels already " +
                "established when they are given. Use \"?\" only when you genuinely cannot tell.",
            "Return ONLY a compact JSON object. Give every segment index with its speaker. Do not repeat " +
                "the segment text. When the speaker changes inside a segment, add another entry for the " +
                "same index whose \"from\" holds the first 3 to 6 words of the new speaker's part, copied " +
                "exactly:\n" +
                "{\"turns\": [{\"i\": 0, \"s\": \"S1\"}, {\"i\": 1, \"s\": \"S2\"}, " +
                "{\"i\": 1, \"s\": \"S1\", \"from\": \"Sure, I can take\"}]}",
        ).joinToString("\n"),
        user, outputLimit, meeting, "Speaker separation",
    )

    // endregion

    // region Prompt assembly

    /**
     * Everything the meeting contributes to a request as the system prompt.
     * Operation-specific instructions are appended underneath, in the same
     * system message.
     */
    fun shared(meeting: Meeting, transcript: String): String = buildString {
        append(
            "You are SyviLin, an expert meeting assistant and note taker. " +
                "The meeting below was transcribed by speech recognition, so some words, names and terms may be misheard.\n" +
                "General rules:\n" +
                "- Base everything on the meeting and the user's clarifications unless your task says otherwise. Never invent facts, names, dates or numbers.\n" +
                "- Speakers listed as unidentified have random placeholder names (like \"Amber Falcon\"); refer to them by that name and never invent their real name.\n" +
                "- Timestamps are [mm:ss] or [h:mm:ss] from the start of the meeting.\n",
        )
        append("- ").append(Prompts.languageRule(settings().outputLanguage)).append('\n')
        Prompts.glossaryBlock(settings().glossary)?.let {
            append('\n').append(it)
        }
        append('\n')
        appendLine("Meeting: ${meeting.title}")
        appendLine("Date: ${Prompts.formatDate(meeting.createdAt)}")
        // A meeting still being recorded has no final duration, only the length so far.
        if (meeting.status == MeetingStatus.RECORDING) {
            appendLine(
                "Status: the meeting is still in progress. The transcript so far runs to " +
                    "${TranscriptFormatter.timestamp(meeting.durationMs)}; \"recently\" means the last few minutes of it.",
            )
        } else if (meeting.durationMs > 0) appendLine("Duration: ${TranscriptFormatter.timestamp(meeting.durationMs)}")
        meeting.expectedSpeakers?.let { appendLine("Number of participants: $it") }

        val invited = meeting.calendarEvent?.takeIf { it.attendees.isNotEmpty() }
        if (invited != null) {
            appendLine("Invited (from the calendar; the speakers are likely among them): " +
                invited.attendees.joinToString())
        }

        val identified = meeting.speakers.filter { !it.isPlaceholder }.map { it.name }
        val unidentified = meeting.speakers.filter { it.isPlaceholder }.map { it.name }
        if (identified.isNotEmpty()) appendLine("Identified speakers: ${identified.joinToString()}")
        if (unidentified.isNotEmpty()) {
            appendLine("Unidentified speakers (placeholder names): ${unidentified.joinToString()}")
        }
        val agenda = Agenda.items(meeting.agenda)
        if (agenda.isNotEmpty()) {
            appendLine()
            appendLine("<agenda>")
            appendLine("What the meeting was meant to cover, as planned beforehand:")
            for (item in agenda) appendLine("- $item")
            appendLine("</agenda>")
        }
        appendLine()
        appendLine("<transcript>")
        appendLine(transcript)
        appendLine("</transcript>")
        /**
         * The summary of an earlier insights run is included, so a re-run sees it.
         */
        meeting.insights?.summary?.takeIf { it.isNotBlank() }?.let {
            appendLine()
            appendLine("<summary>")
            appendLine(it)
            appendLine("</summary>")
        }
        // Stretches with no recording, so the model does not fill them in.
        val interruptions = meeting.interruptions
        if (interruptions.isNotEmpty()) {
            appendLine()
            appendLine("<recording_gaps>")
            appendLine(
                "Nothing was recorded during these stretches (the microphone was taken, " +
                    "e.g. by a phone call). Don't guess what was said then.",
            )
            for (gap in interruptions) {
                val at = TranscriptFormatter.timestamp(gap.atMs)
                // Whole seconds rounded down: 90_500 ms shows as 90 s.
                val seconds = gap.durationMs / 1000
                val reason = gap.reason.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()
                appendLine("- [$at] ${seconds} s$reason")
            }
            appendLine("</recording_gaps>")
        }
        val marked = meeting.bookmarks
        if (marked.isNotEmpty()) {
            appendLine()
            appendLine("<bookmarks>")
            appendLine(
                "The user marked these moments as important while recording. Each mark refers to what was said " +
                    "in the half minute before its time. Give them extra weight: reflect each in the summary, " +
                    "key points, decisions or action items, and use its note if there is one.",
            )
            marked.joinToString("\n") { Bookmarks.describe(it) }.let(::appendLine)
            appendLine("</bookmarks>")
        }
        /**
         * Only answered questions become clarifications.
         */
        val clarifications = (meeting.gaps?.questions ?: emptyList()).filter { !it.answer.isNullOrBlank() }
        if (clarifications.isNotEmpty()) {
            appendLine()
            appendLine("<user_clarifications>")
            for (q in clarifications) appendLine("Q: ${q.question}\nA: ${q.answer}")
            appendLine("</user_clarifications>")
        }
    }

    /**
     * The transcript as it goes into every prompt, kept under the character
     * budget. The middle is dropped, the beginning and the end survive.
     * A budget under 1000 characters is ignored.
     */
    fun transcriptFor(meeting: Meeting): String {
        val budget = settings().maxTranscriptChars
        val all = TranscriptFormatter.forPrompt(meeting, meeting.segments)
        // A budget below 1000, including zero or a negative value, sends the full transcript.
        if (all.length <= budget || budget < 1000) return all
        // 100 characters are held back for the omission marker. With a budget of 10_000 and a
        // 25_000-character transcript, 4_950 characters survive at each end and the marker reports
        // 15_100 omitted.
        val halfKeep = (budget - 100) / 2
        val omitted = all.length - 2 * halfKeep
        return all.take(halfKeep) +
            "\n\n[... $omitted characters of the middle of the meeting omitted ...]\n\n" +
            all.takeLast(halfKeep)
    }

    // endregion

    companion object {
        /**
         * Throws AiException when the meeting has no segments. Operations that need the transcript
         * call this first.
         */
        fun requireTranscript(meeting: Meeting) {
            if (meeting.segments.isEmpty()) throw AiException("There is no transcript yet.")
        }

        /** Added to the answer task when the reply will be read aloud. */
        private const val VOICE_RULE =
            "The user is talking to you by voice and will hear your answer read aloud. " +
                "Reply in two to four short, natural spoken sentences. No Markdown, lists, headings or symbols. " +
                "Say times like \"about twelve minutes in\" rather than citing [12:34]."

        private val SEPARATION_TASK = """
            # Task: separate speakers
            You split a meeting transcript into its speaker turns, using only what is said. You receive numbered paragraphs as `index| text`.
            For each paragraph, give a short label for who speaks it. Use the established speaker labels exactly as they were given to you; use a new label only for a clearly new voice.
            When a paragraph holds more than one speaker, give one entry per turn, in order, with "from" set to the first words of that turn exactly as they appear in the paragraph.
            Return ONLY a JSON object:
            {"turns": [{"i": 0, "s": "A"}, {"i": 1, "s": "B"}, {"i": 1, "s": "A", "from": "first words of the turn"}]}
        """.trimIndent()
    }
}

/** A date written as YYYY-MM-DD. */
val ISO_DATE = Regex("\\d{4}-\\d{2}-\\d{2}")

/** The first of [keys] that holds a non-blank text, number or boolean, trimmed. */
private fun JsonObject.str(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { (this[it] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }

/** The first of [keys] that holds an array; empty when none does. */
private fun JsonObject.list(vararg keys: String): List<JsonElement> =
    keys.firstNotNullOfOrNull { this[it] as? JsonArray }.orEmpty()

/** A bare non-blank value, trimmed; null for objects, arrays and null. */
internal fun JsonElement.asText(): String? = (this as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty)

/** How a bookmark is put into a prompt: "- [12:34] note", without the note when it is blank. */
internal object Bookmarks {
    fun describe(mark: Bookmark): String =
        "- [${TranscriptFormatter.timestamp(mark.atMs)}]" + if (mark.note.isBlank()) "" else " " + mark.note.trim()
}
