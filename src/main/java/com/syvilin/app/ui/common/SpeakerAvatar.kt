package com.syvilin.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.syvilin.app.ui.theme.speakerColor
import com.syvilin.core.model.Speaker

/** A round badge in the speaker's colour with the first letter of their name; "?" for an unknown speaker. */
@Composable
fun SpeakerAvatar(speaker: Speaker?, modifier: Modifier = Modifier) {
    val color = speaker?.let { speakerColor(it.colorIndex) } ?: MaterialTheme.colorScheme.outline
    Box(modifier.background(color, CircleShape), contentAlignment = Alignment.Center) {
        Text(speaker?.displayName?.trim()?.take(1)?.uppercase()?.ifEmpty { null } ?: "?", color = Color.White, style = MaterialTheme.typography.labelLarge)
    }
}
