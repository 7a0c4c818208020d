package com.syvilin.core.calendar

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * iCalendar (RFC 5545) helpers: content-line unfolding and parsing, text unescaping,
 * person and date-time values.
 */
internal object Ics {

    /** A parsed content line: `NAME;PARAM=V;PARAM2=V2:value`. */
    class Prop(val name: String, val params: Map<String, String>, val value: String)

    /** Splits a content line into name, parameters and value; `:` and `;` inside double quotes don't split. */
    fun parse(raw: String): Prop? {
        var inQ = false
        var colon = -1
        for (i in raw.indices) {
            val c = raw[i]
            if (c == '"') inQ = !inQ
            if (c == ':' && !inQ) { colon = i; break }
        }
        if (colon < 0) return null
        val head = raw.substring(0, colon)
        // Split head on `;` outside quoted strings.
        val toks = ArrayList<String>(); run {
            var q2 = false; val sb = StringBuilder()
            for (c in head) {
                if (c == '"') q2 = !q2
                if (c == ';' && !q2) { toks.add(sb.toString()); sb.setLength(0) }
                else sb.append(c)
            }
            toks.add(sb.toString())
        }
        val name = toks.first().uppercase(Locale.ROOT)
        val params = toks.drop(1).map {
            val eq = it.indexOf('=')
            // Strip the wrapping double quotes around the param value.
            if (eq < 0) null else it.substring(0, eq).uppercase(Locale.ROOT) to it.substring(eq + 1).trim('"')
        }.filterNotNull().toMap()
        return Prop(name, params, raw.substring(colon + 1))
    }

    /**
     * `(displayName, address)`: the value without its `mailto:` prefix as address; the display name comes
     * from a parameter unless it is blank or holds `@`, else from the address's local part, capitalised.
     */
    fun person(p: Prop): Pair<String, String> {
        val v = p.value
        val addr = v.substringAfter("mailto:", v.substringAfter("MAILTO:", v)).trim()
        val cn = p.params[""]?.trim()?.takeIf { it.isNotEmpty() && '@' !in it }
        val display = cn ?: addr.substringBefore('@')
            .split('.', '_', '-').filter { it.isNotEmpty() }
            .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
        return display to addr
    }

    /** Unescapes an iCalendar text value into plain text. */
    fun text(s: String): String = s
        .replace("", "\n")
        .replace("", "\n")
        .replace("\\,", ",")
        .replace("\\;", ";")
        .replace("\\\\", "\\")
        .trim()

    // Shared formatters for time().
    val LOCAL = DateTimeFormatter.ofPattern("");
    val DATE = DateTimeFormatter.ofPattern("")

    /** Date or date-time property value → epoch millis; null if it cannot be parsed. */
    fun time(p: Prop, fallback: ZoneId): Long? = runCatching {
        val v = p.value.trim()
        if (v.length == 8) { // DATE — all-day, local midnight
            LocalDate.parse(v, DATE).atStartOfDay(fallback).toInstant().toEpochMilli()
        } else if (v.endsWith("")) {
            LocalDateTime.parse(v.dropLast(1), LOCAL).toInstant(ZoneOffset.UTC).toEpochMilli()
        } else {
            val zone = p.params["TZID"]?.let { id -> runCatching { ZoneId.of(id.removePrefix("/")) }.getOrNull() } ?: fallback
            LocalDateTime.parse(v, LOCAL).atZone(zone).toInstant().toEpochMilli()
        }
    }.getOrNull()

    /** First property with exactly this name, or null. */
    fun toEventProp(name: String, props: List<Prop>): Prop? = props.firstOrNull { it.name == name }

    fun toTaskProp(name: String, props: List<Prop>): Prop? = props.firstOrNull { it.name == name }

    fun unfold(content: String): List<String> {
        val out = ArrayList<StringBuilder>()
        for (raw in content.replace("\r\n", "\n").replace('\r', '\n').split('\n')) {
            if (raw.startsWith(" ") || raw.startsWith("\t")) {
                if (out.isNotEmpty()) out.last().append(raw, 1, raw.length) else out.add(StringBuilder(raw))
            } else out.add(StringBuilder(raw))
        }
        return out.map { it.toString() }.filter { it.isNotBlank() }
    }
}
