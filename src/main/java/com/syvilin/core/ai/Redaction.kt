package com.syvilin.core.ai

import com.syvilin.core.ai.llm.LlmMessage
import com.syvilin.core.ai.llm.LlmRequest

/**
 * Redacts obvious personal data from text before it is sent to a model and restores it in the
 * response. The model still sees internally-consistent tokens (the same email becomes the same
 * token) and can reason about identity.
 */
class Redaction(private val settings: RedactionSettings) {
    // placeholder key (KIND:VALUE) -> unique token "[KIND_n]"
    private val toPlaceholder = LinkedHashMap<String, String>()
    // token id -> original value, for restoring output
    private val toValue = HashMap<String, String>()
    /**
     * Numbering is per kind (EMAIL_1 and PHONE_1 can both exist) and lasts for this instance, so
     * restore only works on the instance that redacted.
     */
    private val counts = HashMap<Kind, Int>()
    // Manual names, one group per line; each inner list is one person's synonyms (first = canonical).
    private val names = nameGroups(settings.names)

    // Every synonym across all groups paired with the index of its group, so the regex match of any
    // variant maps back to one shared placeholder. Longest variants first so the alternation prefers
    // the fullest form; regex special chars are escaped so names match literally.
    private val nameVariants: List<Pair<String, Int>> = buildList {
        names.forEachIndexed { i, group -> group.forEach { add(it to i) } }
    }.sortedByDescending { it.first.length }

    private val nameRegex: Regex? = nameVariants.takeIf { it.isNotEmpty() }?.let {
        "(?<![\\p{L}\\p{N}])(?:${it.joinToString("|") { Regex.escape(it.first) }})(?![\\p{L}\\p{N}])"
            .toRegex(RegexOption.IGNORE_CASE)
    }

    fun redact(request: LlmRequest): LlmRequest {
        if (!settings.enabled) return request
        return request.copy(
            system = redact(request.system),
            messages = request.messages.map { it.copy(content = redact(it.content)) },
            cachePrefix = request.cachePrefix?.let(::redact),
        )
    }

    fun redact(text: String): String {
        if (!settings.enabled || text.isEmpty()) return text
        var out = text
        // The key is lowercased so differently cased copies share one token, but only the
        // first-seen spelling is stored for restore.
        if (settings.emails) out = EMAIL.replace(out) { m -> placeholder(Kind.EMAIL, m.value.lowercase(), m.value) }
        if (settings.cards) out = CARD.replace(out) { m ->
            val digits = m.value.filter { it.isDigit() }
            // 13..19 digits, passing the Luhn checksum, and not a date.
            if (digits.length in 13..19 && luhn(digits) && !DATE.containsMatchIn(m.value))
                placeholder(Kind.CARD, digits, m.value) else m.value
        }
        // Cards run first, so a card's digits are already a [CARD_n] token here; the '[' check
        // stops a phone match from swallowing that token.
        if (settings.phones) out = PHONE.replace(out) { m ->
            val digits = m.value.count { it.isDigit() }
            // A phone has 9..15 digits and isn't a date or part of an already-added [TOKEN].
            if (digits in 9..15 && !DATE.containsMatchIn(m.value) && '[' !in m.value)
                // Keyed on digits and '+', so "+1 555 0100" and "+1-555-0100" share a token.
                placeholder(Kind.PHONE, m.value.filter { it.isDigit() || it == '+' }, m.value) else m.value
        }
        nameRegex?.let { out = it.replace(out) { m ->
            val g = nameVariants.first { (v, _) -> v.equals(m.value, ignoreCase = true) }.second
            // Every variant in a group shares the key "name#g" and stores the group's first entry,
            // so restore always writes back the canonical name, not the variant the text used.
            placeholder(Kind.NAME, "name#$g", names[g].first())
        } }
        return out
    }

    private fun placeholder(kind: Kind, key: String, original: String): String {
        val mapKey = "${kind.name}:$key"
        // A repeated key returns its existing token without advancing the counter.
        toPlaceholder[mapKey]?.let { return it }
        val n = (counts[kind] ?: 0) + 1
        counts[kind] = n
        val token = "${kind.name}_$n"
        val repl = "[$token]"
        toPlaceholder[mapKey] = repl
        toValue[token] = original
        return repl
    }

    /** Restore original values into a model response. Tolerant of a bracket-less token so an
     *  [EMAIL_1] the model echoed back without its brackets still restores. */
    fun restore(text: String): String =
        if (toValue.isEmpty()) text else BACK.replace(text) { m ->
            toValue["${m.groupValues[1].uppercase()}_${m.groupValues[2]}"] ?: m.value
        }

    enum class Kind { EMAIL, PHONE, CARD, NAME }

    companion object {
        val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")
        val CARD = Regex("(?<![\\d])\\d(?:[ -]?\\d){12,18}(?![\\d])")
        val PHONE = Regex("(?<![\\w+\\[])(?:\\+|00)?\\(?\\d[\\d ()\\-]{6,}\\d(?![\\w])")
        val DATE = Regex("\\d{4}-\\d{2}-\\d{2}")
        val BACK = Regex("\\[?\\b(EMAIL|PHONE|CARD|NAME)_(\\d+)\\b]?")
        // An opening '[' followed by at most 8 uppercase/digit/underscore chars, running to the end —
        // i.e. a placeholder that is cut off.
        val PARTIAL_TAIL = Regex("\\[[A-Z_0-9]{0,8}$")

        /** Parse the names field into groups: one person per line, synonyms comma-separated. Empty
         *  lines and single-char entries are dropped (too short to match safely). */
        fun nameGroups(text: String): List<List<String>> = text.lines()
            .map { line -> line.split(',').map { it.trim() }.filter { it.length >= 2 } }
            .filter { it.isNotEmpty() }

        /** Luhn mod-10 checksum — real card numbers satisfy it; arbitrary digit runs don't. */
        fun luhn(digits: String): Boolean {
            var sum = 0
            digits.reversed().forEachIndexed { i, c ->
                var d = c - '0'
                // Example: "79927398713" sums to 70, so it passes.
                if (i % 2 == 1) { d *= 2; if (d > 9) d -= 9 }
                sum += d
            }
            return sum % 10 == 0
        }
    }
}
