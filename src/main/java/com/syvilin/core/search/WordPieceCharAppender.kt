package com.syvilin.core.search

import java.util.function.IntConsumer

/** Appends one code point to a [StringBuilder], transformed per the tokenizer's normalizer/splitter role. */
internal class WordPieceCharAppender(private val builder: StringBuilder, private val kind: Int) : IntConsumer {
    /**
     * kind 0 cleans text, kind 1 strips non-spacing marks, and any other value spaces out CJK
     * ideographs.
     */
    override fun accept(c: Int) {
        when (kind) {
            0 -> { // cleaning: drop NUL / FFFD / unassigned and control chars, map whitespace to a space
                if (c == 0 || c == 0xFFFD) return
                if (c != '\t'.code && c != '\n'.code && c != '\r'.code && Character.getType(
                        c
                    ).let { it == Character.UNASSIGNED.toInt()||it == Character.CONTROL.toInt()||it==Character.FORMAT.toInt()||it==Character.PRIVATE_USE.toInt()||it==Character.SURROGATE.toInt() }) return
                if (WordPieceTokenizer.isWhitespace(c)) builder.append(' ') else builder.appendCodePoint(c)
            }

            1 -> { // strip accents (drop combining marks)
                if (Character.getType(c) != Character.NON_SPACING_MARK.toInt()) builder.appendCodePoint(c)
            }

            else -> { // space around CJK ideographs
                // Upper bounds are exclusive. Each matched ideograph gets a space on both sides,
                // so it stands as its own whitespace-separated piece.
                if (c >= 0x4E00 && c < 0xA000 || c >= 0x3400 && c < 0x4DC0 || c >= 0x20000 && c < 0x2A6E0 || c >= 0x2A700 && c < 0x2B740 || c >= 0x2B740 && c < 0x2B820 || c >= 0x2B820 && c < 0x2CEB0 || c >= 0xF900 && c < 0xFB00 || c >= 0x2F800 && c < 0x2FA20) {
                    builder.append(
                        ' '
                    ).appendCodePoint(c).append(' ')
                } else {
                    builder.appendCodePoint(
                        c
                    )
                }
            }
        }
    }
}
