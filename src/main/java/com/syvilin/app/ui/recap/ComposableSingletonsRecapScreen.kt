/*
 * Holds fixed parts of the weekly recap screen as top-level composable lambdas: a title, back and
 * share icons, week arrows, an empty-list placeholder, two button labels and three headings. Each
 * is built once when the file loads and then reused, so the screen passes the same instance on
 * every recomposition. None captures state, so each is created untracked (the false argument).
 */
package com.syvilin.app.ui.recap

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared, state-free composable lambdas used by the recap screen.

internal val lambda_1 =
    composableLambdaInstance(
        1391416195,
        false,
        @Composable {
            Text("Weekly recap")
        },
    )

/**
 * The contentDescription is what accessibility services read out for this icon-only control.
 */
internal val lambda_2 =
    composableLambdaInstance(
        1743684228,
        false,
        @Composable {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        },
    )

internal val lambda_3 =
    composableLambdaInstance(
        1900353639,
        false,
        @Composable {
            Icon(Icons.Default.Share, contentDescription = "Share")
        },
    )

/**
 * The previous and next arrows form a pair for stepping through weeks, and their distinct
 * descriptions let screen readers tell them apart.
 */
internal val lambda_4 =
    composableLambdaInstance(
        -1154705123,
        false,
        @Composable {
            Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous week")
        },
    )

internal val lambda_5 =
    composableLambdaInstance(
        808345030,
        false,
        @Composable {
            Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next week")
        },
    )

/**
 * The LazyItemScope parameter is ignored, so this can serve as a lazy-list item body; it shows a
 * placeholder when the week has no meetings.
 */
internal val lambda_6 =
    composableLambdaInstance(
        -1781142461,
        false,
        @Composable { _: LazyItemScope ->
            EmptyState(
                icon = Icons.Default.DateRange,
                title = "No meetings this week",
                subtitle = "Recorded and imported meetings appear here by the day they took place.",
            )
        },
    )

/**
 * RowScope is the receiver of row-laid-out slots such as button content; it is unused here.
 */
internal val lambda_7 =
    composableLambdaInstance(
        1924299598,
        false,
        @Composable { _: RowScope ->
            Text("Write recap")
        },
    )

internal val lambda_8 =
    composableLambdaInstance(
        -1089776102,
        false,
        @Composable { _: RowScope ->
            Text("Write again")
        },
    )

internal val lambda_9 =
    composableLambdaInstance(
        1856767724,
        false,
        @Composable { _: LazyItemScope ->
            Heading("Open action items")
        },
    )

internal val lambda_10 =
    composableLambdaInstance(
        -727548725,
        false,
        @Composable { _: LazyItemScope ->
            Heading("Due next week")
        },
    )

/**
 * Like the two headings above, this ignores its LazyItemScope, so each heading can stand as its
 * own lazy-list item.
 */
internal val lambda_11 =
    composableLambdaInstance(
        -1239009082,
        false,
        @Composable { _: LazyItemScope ->
            Heading("Meetings")
        },
    )
