package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * One part of a summary: a key, an optional chip and its composable content.
 */
class SummaryPart(
    val key: String,
    val chip: String?,
    val content: ComposableLambdaImpl
)
