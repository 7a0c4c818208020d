package com.syvilin.app.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The answer text received so far, in a bubble at most [maxWidth] wide, with a progress bar under it. */
@Composable
fun StreamingAnswer(text: String?, maxWidth: Dp) {
    Surface(
        modifier = Modifier.widthIn(max = maxWidth),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(Modifier.padding(12.dp)) {
            MarkdownText(text.orEmpty())
            LinearProgressIndicator(Modifier.padding(top = 8.dp).widthIn(max = 48.dp))
        }
    }
}
