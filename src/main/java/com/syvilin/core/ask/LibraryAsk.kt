package com.syvilin.core.ask

import com.syvilin.core.ai.AiClients
import com.syvilin.core.ai.AiException
import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ChatHistory
import com.syvilin.core.ai.Prompts
import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.ai.llm.LlmRequest
import com.syvilin.core.ai.llm.LlmRole
import com.syvilin.core.ai.parseObject
import com.syvilin.core.ai.strings
import com.syvilin.core.ai.usage.TaggedLlm
import com.syvilin.core.ai.usage.UsageTag
import com.syvilin.core.ai.usage.complete
import com.syvilin.core.ai.usage.stream
import com.syvilin.core.model.AskMessage
import com.syvilin.core.model.AskSource
import com.syvilin.core.model.ChatRole
import com.syvilin.core.model.Meeting
import com.syvilin.core.model.MeetingFormats
import com.syvilin.core.model.TranscriptSegment
import com.syvilin.core.projects.Projects
import com.syvilin.core.search.MeetingSearch
import com.syvilin.core.search.PassageHit
import com.syvilin.core.search.PassageVectors
import com.syvilin.core.search.TranscriptIndex
import com.syvilin.core.store.MeetingRepository
import com.syvilin.core.util.Clock
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * "Ask" across the whole meeting library: a chatbot that answers questions from the saved
 * meetings. Keyword search and an embedding search over stored passage vectors pick the meetings,
 * their excerpts go to one chat call, and the answer cites meetings as [M1], [M2]…
 */
class LibraryAsk(
    private val meetings: MeetingRepository,
    val history: ChatHistory,
    private val ai: AiClients,
    private val settings: () -> AppSettings,
    private val corpus: () -> TranscriptIndex,
) {
    private val clock: Clock = Clock.System

    val messages = history.flow

    /**
     * Ask a new question. [scope] narrows the meetings searched. The question is stored first, the
     * answer (or an error bubble) after it; a cancelled answer keeps whatever text had streamed.
     */
    suspend fun ask(
        question: String,
        scope: AskScope,
        onToken: ((String) -> Unit)?,
    ): AskMessage {
        val text = question.trim()
        // Captured before the question is appended, so the request's history does not already hold
        // this question; answer() adds it as the final user message.
        val timeline = messages.value
        // The question is shown right away, before retrieval and the model call.
        history.update {
            it + AskMessage(
                id = UUID.randomUUID().toString(),
                role = ChatRole.USER,
                content = text,
                createdAt = clock.now(),
                scope = scope.describe(),
            )
        }
        // Text streamed so far, kept if the answer is cancelled midway.
        var streamedSoFar = ""
        // Each callback value replaces streamedSoFar, so it is taken as the whole text so far.
        // With no onToken nothing is tracked and a cancelled answer saves nothing.
        val forwarded: ((String) -> Unit)? = onToken?.let { forward -> { partial: String -> streamedSoFar = partial; forward(partial) } }
        // The CancellationException catch must stay ahead of the general Exception catch, or a
        // cancelled answer would be saved as an error bubble and the cancellation swallowed.
        val result = try {
            answer(text, scope, timeline, forwarded)
        } catch (cancelled: CancellationException) {
            if (streamedSoFar.isNotBlank()) {
                // NonCancellable lets the partial answer still be saved while the coroutine is
                // being cancelled.
                withContext(NonCancellable) {
                    history.update {
                        it + AskMessage(
                            id = UUID.randomUUID().toString(),
                            role = ChatRole.ASSISTANT,
                            content = streamedSoFar,
                            createdAt = clock.now(),
                        )
                    }
                }
            }
            // Rethrown so cancellation still propagates; the final history update below is
            // skipped.
            throw cancelled
        } catch (error: Exception) {
            // Errors become a bubble, not a crash.
            AskMessage(
                id = UUID.randomUUID().toString(),
                role = ChatRole.ASSISTANT,
                content = error.message?.takeIf(String::isNotBlank) ?: error.javaClass.simpleName,
                createdAt = clock.now(),
                isError = true,
            )
        }
        history.update { it + result }
        return result
    }

    /**
     * Answers [question] from the meetings that [scope] lets through, citing them by label.
     * Throws [AiException] when there is nothing to search.
     */
    suspend fun answer(
        question: String,
        scope: AskScope,
        timeline: List<AskMessage>,
        onToken: ((String) -> Unit)?,
    ): AskMessage {
        val all = meetings.all()
        val eligible = all.filter { it.hasTranscript || it.insights != null }
        if (eligible.isEmpty()) throw AiException("There are no transcribed meetings to search yet.")

        // Scope filters: project, period, a speaker or calendar attendee, and meeting format.
        val corpusNow = clock.now()
        val scoped = eligible.filter { meeting ->
            val customFormats = settings().customFormats
            var projects = settings().projects
            val project = scope.project
            if (project != null) {
                // With no projects configured, the scoped project itself is the only candidate, so
                // Projects.of can still match it.
                if (projects.isEmpty()) projects = listOf(project)
                if (Projects.of(meeting, projects)?.id != project.id) return@filter false
            }
            // A period of 7 days keeps meetings created after now minus 604800000 ms.
            scope.period.days?.let { days -> if (meeting.createdAt < corpusNow - days * 24L * 60 * 60 * 1000) return@filter false }
            val person = scope.person
            if (person != null) {
                // A speaker must match the whole name, ignoring case and surrounding spaces;
                // placeholder speakers never match. Calendar attendees only need to contain the
                // name.
                if (!meeting.speakers.any { !it.isPlaceholder && it.name.trim().equals(person.trim(), ignoreCase = true) }) {
                    val attendees = meeting.calendarEvent?.attendees.orEmpty()
                    if (attendees.isEmpty() || attendees.none { it.contains(person.trim(), ignoreCase = true) }) return@filter false
                }
            }
            val format = scope.format
            format == null || MeetingFormats.of(meeting, customFormats).label == format
        }
        if (scoped.isEmpty()) throw AiException("No meetings match the filters (${scope.describe()}). Change or clear them and ask again.")

        // Search terms: keywords suggested by the fast model, the question's own terms and those
        // of the last question the user asked.
        val lastUser = timeline.lastOrNull { it.role == ChatRole.USER && !it.isError }?.content
        // distinct() keeps the first occurrence, so model keywords come before the question's own
        // terms.
        val terms = (expandKeywords(question) + MeetingSearch.terms(question) + MeetingSearch.terms(lastUser.orEmpty())).distinct()
        // The setting can lower the budget but never raise it above MAX_CONTEXT_CHARS.
        val budget = settings().maxTranscriptChars.coerceAtMost(MAX_CONTEXT_CHARS)
        val index = corpus()
        val retrievalQuery = terms.joinToString(" ")
        // Without usable terms the keyword search is skipped. Int.MAX_VALUE leaves the number of
        // hits unlimited.
        val keywordHits = if (MeetingSearch.terms(retrievalQuery).isEmpty()) emptyList()
        else MeetingSearch.search(scoped, index, retrievalQuery, Int.MAX_VALUE)
        val byId = scoped.associateBy { it.id }

        // Embedding search over the stored passage vectors, loaded once per embedding model.
        val embedder = index.embedder()
        val semanticPassages: List<PassageHit> = if (embedder != null) {
            // Cached vectors are reused only when they were built for the current embedder;
            // otherwise every passage of that model is loaded and cached on the index.
            val vectors = index.vectors?.takeIf { it.model == embedder.id } ?: run {
                val model = embedder.id
                val rows = index.db.query(
                    "SELECT p.meeting_id, p.first, p.last, p.emb FROM passage p " +
                        "JOIN indexed i ON i.meeting_id = p.meeting_id WHERE i.embedded_with = ?",
                    listOf(model),
                ) { row -> TranscriptIndex.PassageRow.from(row) }
                PassageVectors(
                    model,
                    Array(rows.size) { rows[it].meetingId },
                    IntArray(rows.size) { rows[it].first },
                    IntArray(rows.size) { rows[it].last },
                    Array(rows.size) { rows[it].vector },
                ).also { index.vectors = it }
            }
            if (vectors.vectors.isNotEmpty()) {
                val query = embedder.embed(question)
                val count = vectors.vectors.size
                // Cosine similarity of the question to every passage.
                val scores = FloatArray(count) { i ->
                    val other = vectors.vectors[i]
                    var dot = 0f
                    var queryNorm = 0f
                    var otherNorm = 0f
                    for (k in query.indices) {
                        dot += query[k] * other[k]
                        queryNorm += query[k] * query[k]
                        otherNorm += other[k] * other[k]
                    }
                    // A zero-length vector scores 0 instead of NaN, which would otherwise upset
                    // the sort.
                    if (queryNorm != 0f && otherNorm != 0f) dot / sqrt(queryNorm * otherNorm) else 0f
                }
                (0 until count).sortedByDescending { scores[it] }.take(12)
                    .map { PassageHit(vectors.meetingIds[it], vectors.first[it], vectors.last[it], scores[it]) }
            } else {
                emptyList()
            }
        } else {
            emptyList()
        }
        // The top 12 are picked across every stored passage before scope filtering, so fewer may
        // remain here. Passages under 0.25 similarity are dropped.
        val passagesByMeeting = semanticPassages
            .filter { byId.containsKey(it.meetingId) && it.score >= 0.25f }
            .groupBy { it.meetingId }

        // Reciprocal-rank fusion (k = 60) of the keyword ranking and the embedding ranking.
        val fused = HashMap<String, Double>()
        // Reciprocal-rank fusion: rank 0 adds 1/60 ≈ 0.0167 and rank 1 adds 1/61. A meeting first
        // in both rankings scores 2/60 ≈ 0.0333, above any meeting found by one search only.
        keywordHits.forEachIndexed { rank, hit -> fused[hit.meeting.id] = 1.0 / (60 + rank) + (fused[hit.meeting.id] ?: 0.0) }
        // first() is the best passage because semanticPassages is sorted by descending score and
        // groupBy keeps that order.
        val semanticRanking = passagesByMeeting.keys.sortedByDescending { passagesByMeeting.getValue(it).first().score }
        semanticRanking.forEachIndexed { rank, id -> fused[id] = 1.0 / (60 + rank) + (fused[id] ?: 0.0) }
        val keywordResultById = keywordHits.associateBy { it.meeting.id }
        // Nothing matched: fall back to the most recent meetings.
        val matches = if (fused.isEmpty()) {
            // These fallback meetings have no hits and no passages, so only their headers are
            // counted against the budget.
            scoped.sortedByDescending(Meeting::createdAt).take(15).map { MeetingSearch.Result(it, 0.0, emptyList()) }
        } else {
            // Keyword results are reused so their line hits drive the excerpts. Meetings found
            // only by embeddings get the fused score and no hits.
            fused.entries.sortedByDescending { it.value }.take(8).map { entry ->
                keywordResultById[entry.key] ?: MeetingSearch.Result(byId.getValue(entry.key), entry.value, emptyList())
            }
        }

        // Excerpts per meeting: the lines around each keyword hit, then each matching passage,
        // until the character budget is spent.
        val used = Ref.IntRef()
        val sources = ArrayList<MeetingSearch.Source>()
        for ((ordinal, match) in matches.withIndex()) {
            val meeting = match.meeting
            // Labels follow match order, and citations in the answer are resolved against exactly
            // these labels.
            val label = "M${ordinal + 1}"
            // Headers count against the budget before any lines, so a long header list alone can
            // use it up.
            used.element += MeetingSearch.header(label, meeting, Prompts::formatDate).length
            val taken = sortedMapOf<Int, TranscriptSegment>()
            for (hit in match.hits) {
                if (used.element >= budget) break
                val idx = hit.lineIndex ?: continue
                MeetingSearch.take(index, meeting, used, taken, idx - 1, idx + 1)
            }
            for (passage in passagesByMeeting[meeting.id].orEmpty()) {
                if (used.element >= budget) break
                MeetingSearch.take(index, meeting, used, taken, passage.first, passage.last)
            }
            // Consecutive line indices form one run of excerpts.
            val runs = ArrayList<MutableList<TranscriptSegment>>()
            // -10 keeps the first index from looking consecutive. For example, indices 4, 5, 6, 9
            // give runs [4, 5, 6] and [9].
            var previous = -10
            for ((lineIndex, segment) in taken) {
                if (lineIndex != previous + 1 || runs.isEmpty()) runs.add(ArrayList())
                runs.last().add(segment)
                previous = lineIndex
            }
            sources.add(MeetingSearch.Source(label, meeting, runs))
            // The budget is checked only before each take, so the last meeting may go past it.
            // Later meetings are then dropped entirely.
            if (used.element >= budget) break
        }

        val scopeNote = if (scope.active) "Only meetings matching the user's filters (${scope.describe()}) are included (${scoped.size} of ${eligible.size}).\n" else ""
        val context = scopeNote + sources.joinToString("\n") { it.render() }
        // The last ten turns, without error bubbles, carry the conversation so far.
        val history = timeline.filter { !it.isError }.takeLast(10)
            .map { LlmMessage(if (it.role == ChatRole.USER) LlmRole.USER else LlmRole.ASSISTANT, it.content) }
        val today = clock.now()
        val outputLanguage = settings().outputLanguage
        val glossary = settings().glossary
        val request = LlmRequest(
            system = buildString {
                append("You are Notewell's assistant. Answer the user's question using their recorded meetings, excerpts of which are below. Today is ${Prompts.formatDate(today)}.")
                append(
                    "\n- Each meeting is labelled [M1], [M2]… with its date. Cite the meeting and moment after each claim, like [M2 12:34], or [M2] for something from its summary." +
                        "\n- Use only what the excerpts say. If they don't answer the question, say so and suggest what to search for instead." +
                        "\n- Mention dates when the timing matters, and point out when meetings disagree or a decision changed later." +
                        "\n- Be concise. Markdown is supported." +
                        "\n- Speakers listed as unidentified have random placeholder names (like \"Amber Falcon\"); refer to them by that name and never invent their real name.\n",
                )
                append("- " + Prompts.languageRule(outputLanguage))
                append('\n')
                Prompts.glossaryBlock(glossary)?.let { append(it) }
                append("\n<meetings>\n").append(context).append("\n</meetings>\n")
            },
            messages = history + LlmMessage(LlmRole.USER, question),
        )
        val client = TaggedLlm(ai.chat(), UsageTag(null, "Ask all meetings"))
        val raw = if (onToken == null) client.complete(request) else client.stream(request, onToken)
        val text = raw.trim()

        // Sources = the meetings the answer cites (by label), each at its cited moment when one is
        // given; no citations at all → the first few meetings sent.
        val lookup = corpus()
        val byLabel = sources.associateBy { it.label }
        val cited = LinkedHashMap<String, AskSource>()
        for (bracket in BRACKETS.findAll(text)) {
            for (citation in CITATION.findAll(bracket.groupValues[1])) {
                val source = byLabel["M" + citation.groupValues[1]] ?: continue
                // "m:ss" or "h:mm:ss" in milliseconds; anything else gives no moment.
                val ms = citation.groupValues[2].takeIf(String::isNotEmpty)?.let { stamp ->
                    val parts = stamp.split(':').map { it.toLongOrNull() ?: return@let null }
                    when (parts.size) {
                        // "12:34" gives (12*60+34)*1000 = 754000 ms; "1:02:34" gives 3754000 ms.
                        2 -> (parts[0] * 60 + parts[1]) * 1000
                        3 -> (parts[0] * 3600 + parts[1] * 60 + parts[2]) * 1000
                        else -> null
                    }
                }
                val meeting = source.meeting
                val line = ms?.let { time ->
                    // The latest line starting within the cited second, else the meeting's first line.
                    val d = lookup.db
                    d.query("SELECT meeting_id, idx, seg_id, start_ms, end_ms, speaker_id, text FROM line WHERE meeting_id = ? AND start_ms <= ? ORDER BY idx DESC LIMIT 1",
                        listOf(meeting.id, (time + 999L).toString()), lookup::line).firstOrNull()
                        ?: d.query("SELECT meeting_id, idx, seg_id, start_ms, end_ms, speaker_id, text FROM line WHERE meeting_id = ? ORDER BY idx LIMIT 1",
                            listOf(meeting.id), lookup::line).firstOrNull()
                }
                // The same moment of a meeting is listed once.
                val key = "${meeting.id}@${line?.segmentId}"
                // The first citation of a moment wins, keeping answer order in the LinkedHashMap.
                if (!cited.containsKey(key)) {
                    cited[key] = AskSource(meeting.id, meeting.title, ms ?: line?.startMs, line?.segmentId, source.label)
                }
            }
        }
        // When the answer cites nothing that resolves, the first three meetings sent stand in as
        // sources.
        val answerSources = cited.values.toList().ifEmpty {
            sources.take(3).map { with(it) { AskSource(meeting.id, meeting.title, null, null, label) } }
        }
        return AskMessage(
            id = UUID.randomUUID().toString(),
            role = ChatRole.ASSISTANT,
            content = text,
            createdAt = clock.now(),
            sources = answerSources,
        )
    }

    /**
     * One fast-model call turning the question into search keywords: its key terms, synonyms and
     * related words. Any failure gives an empty list, never a blocked question.
     */
    suspend fun expandKeywords(question: String): List<String> = try {
        val response = TaggedLlm(ai.fastChat(), UsageTag(null, "Search words")).complete(
            LlmRequest(
                system = "You turn a question about past meetings into search keywords. " +
                    "Include the question's key terms, likely synonyms and related words someone might have said out loud " +
                    "(e.g. \"pricing\" -> \"price\", \"cost\", \"discount\"), and any names. " +
                    "Reply ONLY with JSON: {\"keywords\": [\"...\", \"...\"]} with at most 15 single words.",
                messages = listOf(LlmMessage(LlmRole.USER, question)),
                jsonMode = true,
                maxTokens = 400,
            ),
        )
        // Each keyword is split into search terms, so the list is capped again at 20 after
        // splitting.
        parseObject(response).strings("keywords").flatMap(MeetingSearch::terms).take(20)
    } catch (cancellation: CancellationException) {
        // Cancellation is rethrown instead of being turned into an empty keyword list.
        throw cancellation
    } catch (error: Exception) {
        emptyList()
    }

    companion object {
        /** A bracketed group in the answer, e.g. `[M2 12:34]`. */
        val BRACKETS = Regex("\\[([^\\]]{1,80})]")

        /** One citation inside a bracket: `M2`, optionally followed by a time such as `12:34` or `1:02:34`. */
        val CITATION = Regex("M(\\d+)(?:\\s*[@,]?\\s*(\\d{1,2}(?::\\d{2}){1,2}))?")

        /** Upper bound on the excerpt characters sent to the model, whatever the setting says. */
        private const val MAX_CONTEXT_CHARS = 60_000
    }
}
