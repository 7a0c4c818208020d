package com.syvilin.app

import com.syvilin.core.ai.AppSettings
import kotlinx.coroutines.CoroutineScope

/**
 * The part of [settings] that [AppContainerCollector] mode [index] reacts to: the automatic-backup
 * choice for 3 (schedules the backup worker), the weekly recap switch for 4, what turns task sync on
 * for 6 (schedules or cancels the task sync worker).
 */
internal fun tagSettings(settings: AppSettings, index: Int): Any = when (index) {
    3 -> settings.backupEvery to settings.backupFolder
    6 -> settings.export.let { (it.caldavTaskSync && it.caldavTasks) to it.caldavUrl.isNotBlank() }
    else -> settings.weeklyRecap
}

/** The collector for settings slice [index]; it runs on the collecting [scope]. */
@Suppress("UNUSED_PARAMETER")
internal fun settingsCollector(scope: CoroutineScope, container: AppContainer, index: Int) =
    AppContainerCollector(container, index)
