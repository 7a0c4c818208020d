/*
 * Turns transform into one of three updates chosen by classId: 0 copies AppSettings with a
 * transformed redaction, 1 passes a Long to transform and returns Unit, and any other value copies
 * AppSettings with a transformed export.
 */
package com.syvilin.app.ui.settings

import com.syvilin.core.ai.AppSettings
import com.syvilin.core.ai.ExportSettings
import com.syvilin.core.ai.RedactionSettings

import kotlin.jvm.functions.Function1

class PrivacySectionsSettingsLambda(
    private val classId: Int,
    private val transform: Function1<Any?, Any?>,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (this.classId) {
        0 -> {
            val settings = p1 as AppSettings
            settings.copy(
                redaction = transform(settings.redaction) as RedactionSettings,
            )
        }

        1 -> {
            // The argument must be a Long here, or the cast throws ClassCastException.
            val value = p1 as Long
            transform(value)
            Unit
        }

        else -> {
            val settings = p1 as AppSettings
            settings.copy(
                export = transform(settings.export) as ExportSettings,
            )
        }
    }
}
