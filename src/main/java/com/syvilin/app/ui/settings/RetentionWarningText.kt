/*
 * A composable body that shows one warning sentence built from a retention length and a byte
 * total. It reads only its two constructor values and keeps no state. The same skip check used by
 * the other bodies here lets recomposition reuse the earlier output.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

import com.syvilin.core.store.RecordingRetention

class RetentionWarningText(private val bytes: Long, private val days: Int) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // `days` is passed unchanged to `RecordingRetention.label` and `bytes` to
            // `formatBytes`, so the wording of both amounts comes from those helpers. Only the
            // recordings are described as removed.
            Text(
                "Recordings older than " + RecordingRetention.label(days) +
                    " will be deleted now, freeing " + formatBytes(bytes) +
                    ", and from now on as they get older. Their transcripts, summaries and notes stay.",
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
}
