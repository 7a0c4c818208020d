/*
 * Holds fixed Compose slot content for the note screen: icons with spoken descriptions and text
 * labels that read no state. Each is a val on a singleton object, so callers get the same lambda
 * instance on every recomposition, and Compose can treat the slot argument as unchanged.
 */
package com.syvilin.app.ui.notes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * State-independent slot lambdas used by the note screen.
 */
object NoteScreenSlots {
    /**
     * The string is the icon's content description, which accessibility services read aloud. The
     * AutoMirrored arrow flips in right-to-left layouts.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back"
        )
    }

    val aiIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.AutoAwesome,
            "AI"
        )
    }

    val customInstructionText: @Composable () -> Unit = {
        Text(
            text = "Custom instruction…"
        )
    }

    val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Share,
            "Share"
        )
    }

    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Delete"
        )
    }

    val titleLabel: @Composable () -> Unit = {
        Text(
            text = "Title"
        )
    }

    val contentPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Type, or tap the mic to dictate. Use ✨ to tidy up, summarise or pull out " +
                "action items."
        )
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda and the
     * four after it can be passed directly as a button's content.
     */
    val replaceNoteButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Replace note"
        )
    }

    val appendButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Append"
        )
    }

    val copyButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Copy"
        )
    }

    val runButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Run"
        )
    }

    val cancelButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Cancel"
        )
    }

    val promptDialogTitle: @Composable () -> Unit = {
        Text(
            text = "Ask AI about this note"
        )
    }

    val promptPlaceholder: @Composable () -> Unit = {
        Text(
            text = "e.g. Turn this into an email to the team"
        )
    }
}
