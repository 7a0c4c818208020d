package com.syvilin.app.ui.notes

/** An AI result: an optional label and the generated text. */
data class AiResult(val label: String?, val text: String)
