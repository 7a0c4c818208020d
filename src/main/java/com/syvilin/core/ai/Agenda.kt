/*
 * Splits text into lines, strips leading bullet, number or checkbox markers, drops blanks.
 */
package com.syvilin.core.ai

internal object Agenda {
  val BULLET = Regex("^\\s*(?:[-*•–]|\\d+[.)]|\\[[ xX]?])\\s*")

  fun items(text: String): List<String> =
    text.lines().map { it.replace(BULLET, "").trim() }.filter { it.isNotEmpty() }
}
