package com.syvilin.app.ui.recap

import com.syvilin.core.model.Meeting
import com.syvilin.core.recap.WeeklyRecap
import com.syvilin.core.tasks.ActionItems
import java.time.LocalDate

/** Everything one week's screen needs, derived off the main thread. */
data class WeekView(
    val week: LocalDate,
    val meetings: List<Meeting>,
    val openItems: List<Pair<String?, List<ActionItems.Tracked>>>,
    val dueNextWeek: List<ActionItems.Tracked>,
    val recap: WeeklyRecap?,
)
