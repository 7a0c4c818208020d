package com.syvilin.app.ui

object Routes {
    /**
     * Example: meeting("42", 2) gives "meeting/42?tab=2"; tab defaults to 0.
     */
    fun meeting(id: String, tab: Int = 0) = "meeting/$id?tab=$tab"
}
