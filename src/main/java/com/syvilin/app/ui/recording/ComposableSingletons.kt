/*
 * Holds the fixed composable content blocks of the recording screen: a back-arrow icon, button
 * labels, an example text and two icon-plus-label rows. None of the lambdas reads state or
 * captures values, so each is a single shared instance that every recomposition reuses.
 */
package com.syvilin.app.ui.recording

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public object `ComposableSingletons$RecordingScreenKt` {
    public val lambda_1: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    public val lambda_2: @Composable RowScope.() -> Unit = {
        Text("Keep recording")
    }

    /**
     * Inside RowScope the icon, the 8 dp spacer and the text sit side by side, and the null
     * description keeps screen readers on the text alone.
     */
    public val lambda_3: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.QuestionAnswer, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Ask AI about the meeting so far")
    }

    public val lambda_4: @Composable RowScope.() -> Unit = {
        Text("Save")
    }

    public val lambda_5: @Composable RowScope.() -> Unit = {
        Text("Skip")
    }

    /**
     * Unlike the button labels, this takes no RowScope receiver, so it fits a plain content slot.
     */
    public val lambda_6: @Composable () -> Unit = {
        Text("e.g. pricing decision")
    }

    /**
     * Same icon-gap-label row as above but with a 10 dp gap and titleMedium text.
     */
    public val lambda_7: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.BookmarkAdd, contentDescription = null)
        Spacer(Modifier.width(10.dp))
        Text("Mark this moment", style = MaterialTheme.typography.titleMedium)
    }

    public val lambda_8: @Composable () -> Unit = {
        Text("Auto")
    }
}
