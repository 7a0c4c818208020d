/*
 * A composable body that draws a text button which, when pressed, clears the pending confirmation
 * held in `confirm` and applies a retention of `days` through `vm.keepRecordings`. The click
 * handler is stored in the composer's remembered slot and rebuilt only when the view model
 * instance or the day count changes, so later compositions pass the same lambda to `TextButton`.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class DeleteConfirmButton(
    private val days: Int,
    private val confirm: MutableState<Any?>,
    private val vm: SettingsViewModel,
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as Composer
        // When the low two bits of the flag argument equal 2 and the composer is skipping, the
        // earlier output is kept and nothing below runs.
        if (((p2 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startReplaceGroup(-1112052114)
            val invalid = composer.changedInstance(vm) or composer.changed(days)
            var onClick = composer.rememberedValue()
            // `Composer.Empty` marks a slot that was never filled, so the first composition always
            // builds the handler.
            if (invalid || onClick === Composer.Empty) {
                // `confirm` is cleared before `keepRecordings` runs, so the pending choice is
                // already gone when the retention is applied.
                onClick = {
                    confirm.value = null
                    vm.keepRecordings(days)
                }
                composer.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val function = onClick as () -> Unit
            composer.endReplaceGroup()
            TextButton(
                function,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                `ComposableSingletons$DataSectionsKt`.lambda_1,
                composer,
                805306368,
                510
            )
        }
    }
}
