package com.syvilin.app.search

import com.syvilin.core.search.TranscriptIndex

/** The name the app container keeps its search index under; see [TranscriptIndex]. */
typealias SearchIndex = TranscriptIndex
