/*
 * Several composable bodies of the settings screen share this one class, and `classId` picks which
 * one runs. Branch 0 lists the retention choices as dropdown items, while 1, 2 and every other
 * value draw `LocalSpeechSection`, `VoiceMemorySection` and `ActiveServices`. The two state fields
 * change meaning with the branch: for 0 they are the menu-open flag and the pending delete
 * confirmation, and for the others their values are cast to the settings object and a map or set.
 * A click in branch 0 counts what a retention would delete, then either applies it at once or
 * stores a Triple in `confirm` to be confirmed later.
 */
package com.syvilin.app.ui.settings

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.store.RecordingRetention

import java.io.File

class StorageSectionContent(
    private val classId: Int,
    private val menuOpen: MutableState<Any?>,
    private val confirm: MutableState<Any?>,
    private val vm: SettingsViewModel,
) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            // Retention choices of the storage dropdown menu
            0 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // This body takes three arguments, so its skip test masks `0x11` and compares with
                // 16, where the two-argument bodies mask 3 and compare with 2.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // One `DropdownMenuItem` is drawn for each entry of `CHOICES`, in list order.
                    // Each entry is read as a `Number` and truncated to whole days.
                    for (choice in RecordingRetention.CHOICES) {
                        val days = (choice as Number).toInt()
                        // The item label is `StorageSectionText` with `classId` 4, which renders
                        // `RecordingRetention.label(days)`.
                        val text = rememberComposableLambda(
                            -149393665,
                            true,
                            StorageSectionText(days, 4),
                            composer,
                            54
                        )
                        // Each item's handler sits in a remembered slot inside this replace group
                        // and is rebuilt only when `vm` or `days` changes.
                        composer.startReplaceGroup(-751492041)
                        val invalid = composer.changedInstance(vm) or composer.changed(days)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === Composer.Empty) {
                            // The menu is closed first, so it is dismissed on both paths that
                            // follow.
                            onClick = {
                                menuOpen.value = false
                                val container = vm.container
                                val due = container.storage.due(days)
                                val count = due.size
                                var bytes = 0L
                                for (meeting in due) {
                                    // A meeting with no audio path adds nothing to the total. Two
                                    // due meetings with 1000-byte and 2500-byte files plus one
                                    // without audio give count 3 and bytes 3500.
                                    val audioPath = meeting.audioPath
                                    bytes += if (audioPath != null) File(audioPath).length() else 0L
                                }
                                // Nothing to delete: apply the retention at once, otherwise ask first
                                if (count == 0) {
                                    vm.keepRecordings(days)
                                } else {
                                    // The Triple holds days, count and bytes, in that order, for
                                    // whatever reads `confirm` next.
                                    confirm.value = Triple(days, count, bytes)
                                }
                            }
                            composer.updateRememberedValue(onClick)
                        }
                        @Suppress("UNCHECKED_CAST")
                        val function = onClick as () -> Unit
                        composer.endReplaceGroup()
                        DropdownMenuItem(
                            text,
                            function,
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            composer,
                            6,
                            508
                        )
                    }
                }
            }

            1 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Here the menu state is cast to `AppSettings` and `confirm` to a `Map`
                    // without checks. A value of any other type throws `ClassCastException`.
                    LocalSpeechSection(
                        menuOpen.value as AppSettings,
                        confirm.value as Map<*, *>,
                        vm,
                        composer,
                        0
                    )
                }
            }

            2 -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    VoiceMemorySection(
                        menuOpen.value as AppSettings,
                        confirm.value as Map<*, *>,
                        vm,
                        composer,
                        0
                    )
                }
            }

            else -> {
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // This branch casts `confirm` to a `Set` instead of a `Map`. Every `classId`
                    // above 2, and any negative one, lands here.
                    ActiveServices(
                        menuOpen.value as AppSettings,
                        confirm.value as Set<*>,
                        vm,
                        composer,
                        0
                    )
                }
            }
        }
    }
}
