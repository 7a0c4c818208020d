/*
 * One class supplies seven small composable bodies, chosen by `classId`, and each renders a single
 * `Int`. They are a delete prompt, a count label, a reminder label, the plain number, a retention
 * label, a section title and, for any other `classId`, a close icon. Every body runs the same skip
 * check and then builds its output from `count` alone, reading and writing no state.
 * `StorageSectionContent` creates these with `classId` 4 for its retention menu items, passing the
 * day count as `count`.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.syvilin.core.store.RecordingRetention

class StorageSectionText(private val count: Int, private val classId: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                // When the low two bits of the flag argument equal 2 and the composer is skipping,
                // the earlier output is kept. Every branch below repeats this test.
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The singular form is used only when `count` is exactly 1. A count of 1 gives
                    // "Delete 1 recording?", while 0 and 3 both take "recordings".
                    Text(
                        "Delete " + count + " recording" + (if (count == 1) "" else "s") + "?",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            1 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        if (count == 8) "8+" else count.toString(),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            2 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        if (count == 0) "No reminder" else "$count min before",
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            3 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(
                        count.toString(),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            4 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This is the same helper that `RetentionWarningText` uses, so the menu items
                    // and the warning name a retention with the same words.
                    Text(
                        RecordingRetention.label(count),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            5 -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // `count` is zero-based here, so 0 shows "Section 1" and 4 shows "Section 5".
                    Text(
                        "Section " + (count + 1),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070
                    )
                }
            }

            else -> {
                val composer = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The content description uses the same one-based number as the section title:
                    // `count` 2 gives "Remove section 3", which matches the title "Section 3"
                    // shown beside it.
                    Icon(
                        Icons.Filled.Close,
                        "Remove section " + (count + 1),
                        null,
                        0L,
                        composer,
                        0,
                        12
                    )
                }
            }
        }
    }
}
