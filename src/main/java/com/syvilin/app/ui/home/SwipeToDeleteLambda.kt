/*
 * Builds composable lambdas that wrap caller-supplied content, one for a swipe-to-dismiss row
 * scope and one for an animated-visibility scope, so callers can pass them where those receiver
 * scopes are expected.
 */
package com.syvilin.app.ui.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Content of the swipe-to-dismiss box.
internal fun swipeToDismissContent(
    content: @Composable () -> Unit,
): @Composable RowScope.() -> Unit = {
    content()
}

// Content shown while the swiped item is visible.
internal fun swipeToDeleteVisibleContent(
    content: @Composable () -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The content's children get 8 dp between each of them and 8 dp padding below the last
        // one.
        content()
    }
}
