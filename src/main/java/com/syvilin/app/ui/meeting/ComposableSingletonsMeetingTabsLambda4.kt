/*
 * Holds fixed pieces of composable content: placeholder and label texts, icons and a progress
 * spinner, each stored once as a field of this object. Every field is a stateless @Composable ()
 * -> Unit that emits a single Text, Icon or CircularProgressIndicator. None of them read or share
 * state, so they can be invoked in any order and any number of times. @JvmField exposes each one
 * as a plain field instead of through a getter.
 */
package com.syvilin.app.ui.meeting

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable content slots used by the meeting tabs.
internal object ComposableSingletonsMeetingTabsLambda4 {
    /**
     * With no progress argument the indicator is indeterminate: it spins until it leaves the
     * composition and reports no completion value.
     */
    @JvmField
    val lambda18: @Composable () -> Unit = {
        CircularProgressIndicator()
    }

    @JvmField
    val lambda22: @Composable () -> Unit = {
        Text("e.g. Priya")
    }

    @JvmField
    val lambda23: @Composable () -> Unit = {
        Text("Who said this?")
    }

    @JvmField
    val lambda24: @Composable () -> Unit = {
        Text("Or a new speaker")
    }

    @JvmField
    val lambda25: @Composable () -> Unit = {
        Text("Leave blank for a random name")
    }

    /**
     * At 16.dp the icon is drawn smaller than the Material default of 24.dp. The "Remove"
     * description is what screen readers announce for it.
     */
    @JvmField
    val lambda26: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Remove",
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * The content description is the only accessible label on this icon, so changing the text
     * changes what assistive technology says.
     */
    @JvmField
    val lambda27: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.RecordVoiceOver,
            contentDescription = "Talk hands-free",
        )
    }

    @JvmField
    val lambda28: @Composable () -> Unit = {
        Text("Ask about the meeting…")
    }

    @JvmField
    val lambda29: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.StopCircle,
            contentDescription = "Stop the answer",
        )
    }

    /**
     * Icons.AutoMirrored flips the arrow horizontally in right-to-left layouts, so it points in
     * the reading direction.
     */
    @JvmField
    val lambda30: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = "Send",
        )
    }

    @JvmField
    val lambda31: @Composable () -> Unit = {
        Text("Add agenda")
    }

    @JvmField
    val lambda32: @Composable () -> Unit = {
        Text("Your answer")
    }

    @JvmField
    val lambda33: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Stop,
            contentDescription = "Stop listening",
        )
    }

    @JvmField
    val lambda34: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Headphones,
            contentDescription = "Listen",
        )
    }

    @JvmField
    val lambda35: @Composable () -> Unit = {
        Text("Read the summary aloud")
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     * Any meaning must come from text placed beside it.
     */
    @JvmField
    val lambda36: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Folder,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * The icon is decorative and sized to 18.dp, matching the folder icon above.
     */
    @JvmField
    val lambda37: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowDropDown,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    /**
     * The icon is auto-mirrored for right-to-left layouts and has no description, so it is skipped
     * by accessibility services.
     */
    @JvmField
    val lambda38: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.OpenInNew,
            contentDescription = null,
        )
    }

    /**
     * Unlike the other plain icons, this checkmark carries a description, so screen readers
     * announce "Chosen".
     */
    @JvmField
    val lambda39: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "Chosen",
        )
    }

    @JvmField
    val lambda40: @Composable () -> Unit = {
        Text("No project")
    }

    @JvmField
    val lambda41: @Composable () -> Unit = {
        Text("Go by title words")
    }

    @JvmField
    val lambda42: @Composable () -> Unit = {
        Text("New project…")
    }

    /**
     * The icon has no description, so any label for the action it sits on must come from
     * elsewhere.
     */
    @JvmField
    val lambda43: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
        )
    }
}
