package com.syvilin.app.ui.ask

import com.syvilin.core.ask.AskScope

/** Scope-chip handler: updates the one field of the scope that the chip controls. */
class AskScopeChange(
    private val onScopeChange: (AskScope) -> Unit,
    private val scope: AskScope,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * Kind 0 replaces period, 1 person, any other kind format; a value of the wrong type throws.
     */
    override fun invoke(value: Any?) = onScopeChange(
        when (kind) {
            0 -> scope.copy(period = value as AskScope.Period)
            1 -> scope.copy(person = value as String?)
            else -> scope.copy(format = value as String?)
        },
    )
}
