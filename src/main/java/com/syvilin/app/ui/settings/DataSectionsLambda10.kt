/*
 * Captures the settings, view model, change flags and a section number, and on each invoke casts
 * its first argument to ComposerImpl and calls exactly one section composable with those values.
 * Every branch builds its flags the same way, so the only difference between calls is which
 * section function the number picks. The object holds no mutable state, so invoking it again
 * repeats the same call.
 */
package com.syvilin.app.ui.settings

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.tracing.Trace

import com.syvilin.core.ai.AppSettings

import kotlin.ExceptionsKt
import kotlin.UnsignedKt
import kotlin.collections.SetsKt
import kotlin.text.RegexKt

import okhttp3.Headers

import okio.Okio

// Recomposes the settings section selected by classId
class DataSectionsLambda10(
    private val settings: AppSettings,
    private val model: SettingsViewModel,
    private val changed: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * p1 must be a ComposerImpl and p2 an Int, or the casts throw ClassCastException; p2 is only
     * checked and never passed on.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?
    ): Unit {
        (p1 as ComposerImpl)
        (p2 as Int)
        // Ids 0 to 11 each map to one section; any other value, including 12, negative or larger
        // numbers, goes to UsageSection.
        when (classId) {
            0 -> {
                // ORing with 0b1 sets the lowest bit before updateChangedFlags, so changed 0b110
                // (6) becomes 0b111 (7); every other branch repeats this step.
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                // Each section receives the same four arguments in the same order: settings,
                // model, composer, flags.
                Okio.StorageSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            1 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                // Case 1, cases 8 through 11 and the fallback all resolve through UnsignedKt.
                UnsignedKt.AppearanceSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            2 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                RegexKt.AutoBackupSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            3 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                // Case 3 is the only section reached through a companion object,
                // Headers.Companion.
                Headers.Companion.AutoRecordSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            4 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                // Each case builds changed1 locally and the captured changed field is never
                // modified, so repeated invokes pass identical flags.
                ExceptionsKt.FormatsSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            5 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                Trace.MarkdownFolderSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            6 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                // Cases 6 and 7 both go through SetsKt and differ only in the function called.
                SetsKt.RedactionSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            7 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                SetsKt.YourNameSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            8 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                UnsignedKt.ReminderSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            9 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                UnsignedKt.GlossarySection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            10 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                UnsignedKt.ExportSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            11 -> {
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                UnsignedKt.ProcessingSettings(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }

            else -> {
                // Because this branch catches every unmatched id, a new section needs its own case
                // above it, or its id will render UsageSection.
                val changed1 = AnchoredGroupPath.updateChangedFlags(
                    changed or 0b1
                )
                UnsignedKt.UsageSection(
                    settings,
                    model,
                    p1,
                    changed1
                )
            }
        }
    }
}
