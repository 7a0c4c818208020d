/*
 * Re-runs the FindBar composable with the query, match counts and callbacks captured at
 * construction, so the find bar alone can be recomposed. The untyped composer and flags are cast
 * before the call.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

class FindBarContent(
    private val query: String,
    private val onQueryChange: (TaskText) -> Unit,
    private val matchCount: Int,
    private val currentMatch: Int,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit,
    private val onClose: () -> Unit,
    private val changed: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(composer: Any?, flags: Any?) {
        val composerImpl = composer as ComposerImpl
        flags as Int
        // ORs in the lowest bit, which Compose reads as "force recompose", and lets
        // updateChangedFlags rewrite the rest for this restarted call.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        FindBar(
            query,
            onQueryChange,
            matchCount,
            currentMatch,
            onPrevious,
            onNext,
            onClose,
            composerImpl,
            updateChangedFlags
        )
    }
}
