package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.IosShare
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas, selected by position.
internal val agendaCardLambda4: List<@Composable () -> Unit> = listOf(
        { Text("Budget\nHiring plan\nLaunch date") },
        { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") },
        { Text("Send Markdown to any app") },
        { Icon(Icons.Filled.Share, null) },
        { Icon(Icons.Default.IosShare, "Share or export") },
        { Icon(Icons.Filled.MoreVert, "More tools") },
        { Text("Rename meeting") },
        { Text("Processing details") },
        { Text("Share as text") },
        { Icon(Icons.Filled.ArrowDropDown, null, Modifier.size(18.dp)) },
        { Icon(Icons.AutoMirrored.Filled.VolumeUp, null) },
        { Text("Play the audio briefing") },
        { Icon(Icons.Filled.PlayArrow, null) },
        { Text("Share the audio briefing") },
        { Icon(Icons.Default.Share, null) },
        { Text("Create the briefing again") },
        { Icon(Icons.Default.Refresh, null) },
        { Text("Create an audio briefing") },
        { Icon(Icons.Default.AutoAwesome, null) },
        { Text("Make your own…") },
        { Icon(Icons.Default.Search, "Find in transcript") },
        { Icon(Icons.Default.Close, "Clear selection") },
        { Text("Find in transcript") },
        { Icon(Icons.Default.Search, null) },
        { Icon(Icons.Default.KeyboardArrowUp, "Previous match") },
        { Icon(Icons.Default.Edit, null) },
        { Icon(Icons.Default.KeyboardArrowDown, "Next match") },
        { Icon(Icons.Default.Close, "Close find") },
        { Text("Everyone") },
        { Text("Name") },
    )
