/*
 * Keeps the seven java.time DayOfWeek entries, Monday first, in file-private storage.
 */
package com.syvilin.app.ui.schedule

import java.time.DayOfWeek
import kotlin.enums.EnumEntries

private val dayOfWeekEntries: EnumEntries<DayOfWeek> = DayOfWeek.entries
