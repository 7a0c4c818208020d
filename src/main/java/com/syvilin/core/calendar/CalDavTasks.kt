/*
 * Turns one calendar-data match into IcsTask values, using the same walk as CalDavEvents but over
 * VTODO blocks. The text is unescaped and unfolded, then the top-level properties of each VTODO
 * are collected, and a task is built when its END:VTODO arrives.
 */
package com.syvilin.core.calendar

import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The VTODOs in one `calendar-data` match of a CalDAV answer.
 * (Formerly the shrinker-merged `HttpKtExternalSyntheticLambda2` kind 27.)
 */
internal object CalDavTasks : Function1<MatchResult, List<IcsTask>> {
    override fun invoke(m: MatchResult): List<IcsTask> {
                val body = Ics.unfold(CalDavCalendar.unescape(m.groupValues[1]))
                val out = ArrayList<IcsTask>()
                var block: ArrayList<Ics.Prop>? = null
                var depth = 0
                for (raw in body) {
                    if (raw.equals("BEGIN:VTODO", true)) {
                        block = ArrayList<Ics.Prop>()
                        depth = 0
                        continue
                    }
                    if (raw.equals("END:VTODO", true)) {
                        block?.let { b ->
                            val uid = Ics.toTaskProp("UID", b)?.value?.trim() ?: ""
                            // Tasks without a UID are dropped.
                            if (uid.isNotEmpty()) {
                                // Done when STATUS is COMPLETED, when a COMPLETED property is
                                // present at all, or when PERCENT-COMPLETE is exactly "100".
                                val done = Ics.toTaskProp("STATUS", b)?.value.equals("COMPLETED", ignoreCase = true) || Ics.toTaskProp("COMPLETED", b) != null || Ics.toTaskProp("PERCENT-COMPLETE", b)?.value?.trim() == "100"
                                // The first eight characters of DUE must all be digits; they
                                // become yyyy-MM-dd, with dashes after the fourth and sixth
                                // digits, and any time part is dropped.
                                val due = Ics.toTaskProp("DUE", b)?.value?.trim()?.take(8)?.takeIf { d -> d.length == 8 && d.all { it.isDigit() } }?.let { d ->
                                    "${d.substring(0, 4)}-${d.substring(4, 6)}-${d.substring(6, 8)}"
                                }
                                // LAST-MODIFIED is used, else DTSTAMP. After a trailing Z is
                                // removed, the value is read as a UTC date-time; any other shape
                                // fails to parse and gives 0.
                                val updated = (Ics.toTaskProp("LAST-MODIFIED", b) ?: Ics.toTaskProp("DTSTAMP", b))?.value?.trim()?.removeSuffix("Z")?.let {
                                    runCatching {
                                        LocalDateTime.parse(it, DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")).toInstant(ZoneOffset.UTC).toEpochMilli()
                                    }
                                        .getOrNull()
                                } ?: 0L
                                out += IcsTask(updatedMs = updated, uid = uid, summary = Ics.text(Ics.toTaskProp("SUMMARY", b)?.value ?: ""), due = due, done = done)
                            }
                        }
                        // A block closed or abandoned here is reset, so lines outside a VTODO are
                        // ignored.
                        block = null
                        depth = 0
                        continue
                    }
                    // Nested components such as VALARM raise depth, so their properties stay out
                    // of the task.
                    if (raw.startsWith("BEGIN:", true) && block != null) {
                        depth++
                        continue
                    }
                    if (raw.startsWith("END:", true) && block != null) {
                        depth--
                        continue
                    }
                    val r = block
                    if (r != null && depth == 0) Ics.parse(raw)?.let(r::add)
                }
                return out
    }
}
