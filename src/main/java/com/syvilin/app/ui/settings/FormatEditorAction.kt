/*
 * Runs three settings-screen actions from one callable object, with kind choosing how the seven
 * untyped slots are cast back. The actions are saving an edited summary format, applying a picked
 * time to a from/to range, and saving or clearing a model's price. Each branch reads the current
 * MutableState values at the moment it is invoked.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.syvilin.core.ai.CustomFormat
import com.syvilin.core.ai.FormatSection
import com.syvilin.core.ai.usage.ModelPrice
import com.syvilin.core.ai.usage.UsageLedger
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime

// kind 0: save the edited format; 1: apply a picked time; 2: save a model's price.
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("UNCHECKED_CAST")
internal class FormatEditorAction(
    private val target: Any,
    private val source: Any,
    private val extra: Any,
    private val first: MutableState<*>,
    private val second: MutableState<*>,
    private val third: MutableState<*>,
    private val kind: Int,
) : () -> Unit {

    /**
     * Builds the price action (kind 2): the view model, totals and editing state go in target,
     * source and extra, and the three price strings go in first to third.
     */
    constructor(
        inputPrice: MutableState<String>,
        outputPrice: MutableState<String>,
        cachedPrice: MutableState<String>,
        editing: MutableState<String?>,
        model: SettingsViewModel,
        totals: UsageLedger.ModelTotal,
    ) : this(model, totals, editing, inputPrice, outputPrice, cachedPrice, 2)

    override fun invoke() {
        when (kind) {
            0 -> {
                val onSave = target as (CustomFormat) -> Unit
                val sections = source as SnapshotStateList<FormatSection>
                val initial = extra as CustomFormat
                val name = (first.value as String).trim()
                val focus = (second.value as String).trim()
                val words = (third.value as String).trim()
                // Sections with a blank title are dropped even if their guidance has text; the
                // rest get trimmed title and guidance.
                val kept = sections
                    .filter { it.title.isNotBlank() }
                    .map { FormatSection(it.title.trim(), it.guidance.trim()) }
                // The edited format's id is carried over into the new CustomFormat.
                onSave(CustomFormat(initial.id, name, focus, kept, words))
            }
            1 -> {
                val picker = target as TimePickerState
                val start = source as LocalDateTime
                val end = extra as LocalDateTime
                val picking = first as MutableState<String?>
                val from = second as MutableState<LocalTime>
                val to = third as MutableState<LocalTime>
                val time = LocalTime.of(picker.hour, picker.minute)
                // Moving the start keeps the range's length.
                if (picking.value == "from") {
                    // The length comes from the start and end captured when this action was built,
                    // not from the current from/to state. LocalTime.plus wraps past midnight, so a
                    // 09:00–10:30 range moved to 23:00 ends at 00:30.
                    val duration = Duration.between(start, end)
                    from.value = time
                    to.value = time.plus(duration)
                } else {
                    to.value = time
                }
                picking.value = null
            }
            else -> {
                val model = target as SettingsViewModel
                val totals = source as UsageLedger.ModelTotal
                val editing = extra as MutableState<String?>
                val inputPrice = first as MutableState<String>
                val outputPrice = second as MutableState<String>
                val cachedPrice = third as MutableState<String>
                // A comma counts as a decimal point, so "1,25" parses as 1.25; blank or
                // unparseable text gives null.
                val input = inputPrice.value.replace(',', '.').toDoubleOrNull()
                val output = outputPrice.value.replace(',', '.').toDoubleOrNull()
                val cached = cachedPrice.value.replace(',', '.').toDoubleOrNull()
                // The entry is removed when neither input nor output parses. If only one parses,
                // the other becomes 0.0, so input "2" with a blank output gives ModelPrice(2.0,
                // 0.0, null).
                val price = if (input == null && output == null) null
                    else ModelPrice(input ?: 0.0, output ?: 0.0, cached)
                // Prices are keyed by the totals' key, so saving again overwrites that model's
                // entry.
                model.update { it.copy(modelPrices = if (price == null) it.modelPrices - totals.key else it.modelPrices + (totals.key to price)) }
                editing.value = null
            }
        }
    }
}
