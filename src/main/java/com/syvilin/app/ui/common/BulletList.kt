package com.syvilin.app.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The [items] as a bulleted list; nothing for null or empty. */
@Composable
fun BulletList(items: List<String>?) {
    Column {
        items.orEmpty().forEach { item ->
            Row(Modifier.padding(vertical = 2.dp)) {
                Text("•", Modifier.padding(end = 8.dp))
                MarkdownText(item)
            }
        }
    }
}
