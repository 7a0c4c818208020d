/*
 * Renders one settings section of a lazy list, picked by the classId fixed at construction. Each
 * invoke reads the shared settings state and passes it, cast to the type that section expects,
 * together with the view model to the chosen section composable.
 */
package com.syvilin.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.syvilin.core.ai.AppSettings
import kotlin.jvm.functions.Function3

class SettingsSectionItem(
    private val classId: Int,
    private val settings: MutableState<Any?>,
    private val vm: SettingsViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // Ids 0 through 12 map to named sections, and any other value, including a negative one,
        // falls through to UsageSection.
        when (classId) {
            0 -> RedactionSection(settings = (settings.value as AppSettings), vm = vm)
            1 -> AutoRecordSection(settings = (settings.value as AppSettings), vm = vm)
            2 -> ProcessingSettings(settings = (settings.value as AppSettings), vm = vm)
            3 -> YourNameSection(settings = (settings.value as AppSettings), vm = vm)
            4 -> GlossarySection(settings = (settings.value as AppSettings), vm = vm)
            5 -> FormatsSection(settings = (settings.value as AppSettings), vm = vm)
            // Only id 6 reads settings as a map of smart-search states rather than AppSettings, so
            // the state given to this item must hold a Map, or the cast throws ClassCastException.
            6 -> SmartSearchSection(value = (settings.value as Map<String, SmartSearchState?>), vm = vm)
            7 -> ReminderSection(settings = (settings.value as AppSettings), vm = vm)
            8 -> ExportSection(settings = (settings.value as AppSettings), vm = vm)
            9 -> MarkdownFolderSection(settings = (settings.value as AppSettings), vm = vm)
            10 -> AppearanceSection(settings = (settings.value as AppSettings), vm = vm)
            11 -> StorageSection(settings = (settings.value as AppSettings), vm = vm)
            12 -> AutoBackupSection(settings = (settings.value as AppSettings), vm = vm)
            else -> UsageSection(settings = (settings.value as AppSettings), vm = vm)
        }
    }
}
