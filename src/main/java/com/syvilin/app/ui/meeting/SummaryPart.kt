/*
 * Holds a string key, an optional chip label and the composable lambda that draws the part's
 * content.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.runtime.internal.ComposableLambda

class SummaryPart(
    val key: String,
    val chip: String?,
    val content: ComposableLambda
)
