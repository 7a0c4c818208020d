package com.syvilin.app.ui.common

/** The comma-separated title words typed for a project, trimmed, blanks dropped. */
fun words(text: String): List<String> = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }
