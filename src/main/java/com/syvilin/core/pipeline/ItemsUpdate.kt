/*
 * Applies a list of items to a meeting or a list, chosen by kind: as error text, as a fallback for
 * an empty list, or merged into usage records.
 */
package com.syvilin.core.pipeline

import com.syvilin.core.ai.usage.UsageRecord
import com.syvilin.core.model.Meeting

/**
 * Kind 0 puts the items, one per line, as the meeting's error; kind 1 falls back to the
 * items when the given list is empty; any other kind adds the usage records not yet in
 * the list and sorts the result.
 */
internal class ItemsUpdate(
    private val kind: Int,
    private val items: List<Any?>,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val meeting = p1 as Meeting
                meeting.copy(lastError = items.joinToString("\n"))
            }
            1 -> {
                val list = p1 as List<*>
                list.ifEmpty { items }
            }
            else -> {
                val records = p1 as List<UsageRecord>
                val have = records.toHashSet()
                // Records already present by equals and hashCode are skipped; sortedBy is stable,
                // so on equal timestamps existing records stay before added ones.
                val added = (items as List<UsageRecord>).filter { it !in have }
                (records + added).sortedBy { it.at }
            }
        }
    }
}
