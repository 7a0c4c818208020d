/*
 * Writes a small Markdown note through Docx.write and unzips the result. It checks that the
 * package holds exactly three parts and that word/document.xml yields one paragraph per title and
 * note line. Paragraph text is read with a namespace-aware parser, so the ampersand in the title
 * must survive XML escaping intact.
 */
package com.syvilin.core.export

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Test

class DocxTest {
    @Test fun wordFileHoldsTheNotesAsParagraphs() {
        val out = ByteArrayOutputStream()
        Docx.write(ExportDocument("Sync & plan", "## Decisions\nShip **Friday**.\n- [ ] Tell QA\n- Budget"), out)

        val parts = ZipInputStream(ByteArrayInputStream(out.toByteArray())).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
        }
        assertEquals(setOf("[Content_Types].xml", "_rels/.rels", "word/document.xml"), parts.keys)
        val xml = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
            .newDocumentBuilder().parse(ByteArrayInputStream(parts.getValue("word/document.xml")))
        val w = "http://schemas.openxmlformats.org/wordprocessingml/2006/main"
        val paragraphs = xml.getElementsByTagNameNS(w, "p").let { list -> (0 until list.length).map { list.item(it).textContent } }
        // Heading marks and bold markers are dropped. An open checkbox item becomes a ☐ prefix and
        // a plain list item a bullet prefix.
        assertEquals(listOf("Sync & plan", "Decisions", "Ship Friday.", "\u2610 Tell QA", "• Budget"), paragraphs)
    }
}
