package com.syvilin.app.ui

import android.net.Uri

object Routes {
    /**
     * Example: meeting("42", 2) gives "meeting/42?tab=2"; tab defaults to 0. A segment id adds
     * "&seg=" (encoded), which the meeting destination scrolls to.
     */
    fun meeting(id: String, tab: Int = 0, seg: String? = null) =
        "meeting/$id?tab=$tab" + (seg?.let { "&seg=${Uri.encode(it)}" } ?: "")
}
