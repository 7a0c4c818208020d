/*
 * Holds composable content lambdas for a settings screen: the `RowScope` ones are fixed button
 * labels that fit a Material3 button's content slot, and the `LazyItemScope` ones are items for a
 * lazy list. Being vals, each is a single lambda instance that callers pass directly as slot
 * content.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val PermissionAllowButtonContent: @Composable RowScope.() -> Unit = {
    Text("Allow")
}

internal val ListModelsButtonContent: @Composable RowScope.() -> Unit = {
    Text("List models")
}

internal val ListVoicesButtonContent: @Composable RowScope.() -> Unit = {
    Text("List voices")
}

internal val GetKeyButtonContent: @Composable RowScope.() -> Unit = {
    Text("Get a key")
}

internal val TestVoiceButtonContent: @Composable RowScope.() -> Unit = {
    Text("Test voice")
}

/**
 * The 8dp vertical padding separates the note from its neighbouring items, and onSurfaceVariant
 * with bodySmall marks it as secondary text.
 */
internal val PrivacyNoteItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Privacy: recordings, transcripts and notes stay on this device. Audio and text are sent only to the AI services you choose, using your keys.",
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The Column stacks the title and its explanation so both render as one lazy-list entry.
 */
internal val ProvidersHeaderItem: @Composable LazyItemScope.() -> Unit = {
    Column {
        // Only top padding is set, so the explanation follows directly under the title.
        Text(
            text = "Providers & API keys",
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = "Bring your own keys. They are encrypted with the Android Keystore and only sent to the provider they belong to.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
