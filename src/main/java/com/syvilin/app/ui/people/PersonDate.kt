package com.syvilin.app.ui.people

import java.text.DateFormat
import java.util.Date

/** A day as a medium local date, such as "12 Mar 2026"; people rows and the person page use it. */
internal fun date(ms: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(ms))
