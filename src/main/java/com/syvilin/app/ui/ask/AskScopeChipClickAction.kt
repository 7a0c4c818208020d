package com.syvilin.app.ui.ask

import androidx.compose.runtime.MutableState

/** Closes the menu held by [expanded], then reports [option] as chosen. */
internal fun <T> selectScopeOption(
    onSelected: (T) -> Unit,
    option: T,
    expanded: MutableState<Boolean>,
): () -> Unit = {
    expanded.value = false
    onSelected(option)
}
