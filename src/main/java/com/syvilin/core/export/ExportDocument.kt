package com.syvilin.core.export

/**
 * The notes of one meeting, ready for any export target. [markdown] is the body under the title
 * (headings, paragraphs, `- ` bullets and `- [ ]` tasks); [blocks] is the same body parsed.
 */
data class ExportDocument(val title: String, val markdown: String) {
    val blocks: List<Block> = ExportContent.blocks(markdown)
}

/** One block of the notes. [text] may hold `**bold**` runs. */
sealed interface Block {
    /** Level 1 is the top level under the document title. */
    data class Heading(val level: Int, val text: String) : Block
    data class Paragraph(val text: String) : Block
    data class Bullet(val text: String) : Block
    data class Todo(val text: String, val done: Boolean) : Block
}

/** Turns the notes' Markdown into blocks, runs, HTML and plain text. */
object ExportContent {
    private val HEADING = Regex("^(#{1,6})\\s+(.*)")
    private val TODO = Regex("^[-*] \\[([ xX])]\\s*(.*)")

    /** Nested list items become top-level ones; blank lines only separate blocks. */
    fun blocks(markdown: String): List<Block> = markdown.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { line ->
        val heading = HEADING.find(line)
        val todo = TODO.find(line)
        when {
            // "## Summary" sits right under the title, so it is level 1.
            heading != null -> Block.Heading((heading.groupValues[1].length - 1).coerceIn(1, 3), heading.groupValues[2])
            todo != null -> Block.Todo(todo.groupValues[2], todo.groupValues[1] != " ")
            line.startsWith("- ") || line.startsWith("* ") -> Block.Bullet(line.drop(2))
            else -> Block.Paragraph(line)
        }
    }

    /** Splits `**bold**` markers into runs; empty runs are dropped. */
    fun runs(text: String): List<Run> =
        text.split("**").mapIndexedNotNull { i, part -> part.takeIf { it.isNotEmpty() }?.let { Run(it, i % 2 == 1) } }

    fun escapeHtml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    fun htmlRuns(text: String): String =
        runs(text).joinToString("") { if (it.bold) "<b>${escapeHtml(it.text)}</b>" else escapeHtml(it.text) }

    /** The notes as plain text, e.g. for an email body. */
    fun plainText(doc: ExportDocument): String = buildString {
        append(doc.title).append('\n')
        for (block in doc.blocks) {
            when (block) {
                is Block.Heading -> append('\n').append(plain(block.text)).append('\n')
                is Block.Paragraph -> append(plain(block.text)).append('\n')
                is Block.Bullet -> append("• ").append(plain(block.text)).append('\n')
                is Block.Todo -> append(if (block.done) "\u2611 " else "\u2610 ").append(plain(block.text)).append('\n')
            }
        }
    }

    private fun plain(text: String) = runs(text).joinToString("") { it.text }
}
