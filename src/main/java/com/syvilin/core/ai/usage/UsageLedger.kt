/*
 * Wraps a RecordStore to expose its usage records as a flow and to append new ones through
 * store.update. Companion helpers narrow records to the current calendar month and price them by
 * summing each record's cost under its provider/model key.
 */
package com.syvilin.core.ai.usage

import com.syvilin.core.util.Clock
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes the recorded usage of the store and helpers to total and price it.
 */
class UsageLedger(val store: RecordStore) {
    val clock: Clock = Clock.System
    val records: StateFlow<List<UsageRecord>> = store.records

    /** Appends [record] to usage.json. */
    suspend fun record(record: UsageRecord) = store.update { it + record }

    companion object {
        /**
         * Skips records whose key has no price, and returns null rather than 0.0 when none are
         * priced.
         */
        fun cost(records: List<UsageRecord>, prices: Map<String, ModelPrice>): Double? {
            val priced = records.filter { prices.containsKey(key(it.provider, it.model)) }
            if (priced.isEmpty()) return null
            return priced.sumOf { prices.getValue(key(it.provider, it.model)).cost(it.usage) }
        }

        fun thisMonth(
            records: List<UsageRecord>,
            epochMillis: Long,
            zone: ZoneId = ZoneId.systemDefault(),
        ): List<UsageRecord> {
            val now = Instant.ofEpochMilli(epochMillis).atZone(zone)
            // A single month index compares year and month together, e.g. March 2024 gives
            // 2024*12+3 = 24291.
            val nowMonth = now.year * 12 + now.monthValue
            return records.filter {
                val t = Instant.ofEpochMilli(it.at).atZone(zone)
                t.year * 12 + t.monthValue == nowMonth
            }
        }

        /**
         * Prices map keys must use this same provider/model form, or cost finds no match.
         */
        fun key(provider: String, model: String) = "$provider/$model"
    }

    data class ModelTotal(
        val key: String,
        val provider: String,
        val model: String,
        val usage: TokenUsage,
        val requests: Int,
    )
}
