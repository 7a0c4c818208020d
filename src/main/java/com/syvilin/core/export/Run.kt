package com.syvilin.core.export

/** A styled run of text: optionally bold. */
data class Run(val text: String, val bold: Boolean)
