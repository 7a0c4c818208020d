/*
 * Fixed composable content for the people screens: a search label, a back-arrow icon with spoken
 * text, and two section headings.
 */
package com.syvilin.app.ui.people

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.syvilin.app.ui.common.SectionTitle

val lambda1: @Composable () -> Unit = {
    Text("Find a person")
}

val lambda2: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        "Back",
    )
}

/**
 * These headings take a LazyItemScope receiver, so they can be passed straight in as item content
 * of a lazy list.
 */
val lambda3: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Notable moments")
}

val lambda4: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Meetings")
}
