package com.syvilin.app.ui.common

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * Light Markdown: "#" headings are bold, "- " and "* " items become bullets, and **bold** and
 * *italic* spans are styled. Everything else shows as typed.
 */
@Composable
fun MarkdownText(text: String, modifier: Modifier = Modifier, color: Color = Color.Unspecified) {
    val styled = remember(text) { markdown(text) }
    Text(
        styled,
        modifier = modifier,
        color = if (color == Color.Unspecified) LocalContentColor.current else color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

private val INLINE = Regex("""\*\*(.+?)\*\*|\*(.+?)\*""")

private fun markdown(text: String): AnnotatedString = buildAnnotatedString {
    text.lines().forEachIndexed { i, raw ->
        if (i > 0) append('\n')
        val heading = Regex("^#{1,6}\\s+").find(raw)
        val line = when {
            heading != null -> raw.substring(heading.range.last + 1)
            raw.trimStart().startsWith("- ") || raw.trimStart().startsWith("* ") -> "• " + raw.trimStart().substring(2)
            else -> raw
        }
        if (heading != null) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { inline(line) } else inline(line)
    }
}

private fun AnnotatedString.Builder.inline(line: String) {
    var at = 0
    for (m in INLINE.findAll(line)) {
        append(line.substring(at, m.range.first))
        val bold = m.groupValues[1]
        if (bold.isNotEmpty()) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
        else withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(m.groupValues[2]) }
        at = m.range.last + 1
    }
    append(line.substring(at))
}
